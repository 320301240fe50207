/*
 * Holds one mutable boolean, false until a caller sets it.
 */
package com.aspose.threed;

final class DracoBoolHolder {

    public boolean value = false;
}
