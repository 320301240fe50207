/*
 * Four extremity kinds; declaration order fixes each constant's ordinal.
 */
package com.aspose.threed;

enum ExtremityType {
   NORMAL,
   WRIST,
   FINGER_BASE,
   HOOF;
}
