/*
 * Thirteen humanoid bone categories; declaration order fixes each constant's ordinal.
 */
package com.aspose.threed;

enum HumanoidBoneType {
   BASE,
   AUXILIARY,
   SPINE,
   ROLL,
   SPECIAL,
   LEFT_HAND,
   RIGHT_HAND,
   PROPS,
   GAME_MODE_PARENT,
   NECK,
   LEFT_FOOT,
   RIGHT_FOOT,
   FLOOR_CONTACT;
}
