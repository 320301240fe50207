/*
 * Two tag arrays; LicenseChecker tests for the licensed one by reference identity, so the arrays
 * themselves, not their contents, mark the state.
 */
package com.aspose.threed;

final class LicenseTags {

    public static final byte[] EVALUATION_TAG = new byte[] { 0x45 , 0x56 , 0x41 , 0x4c , 0x55 , 0x41 , 0x54 , 0x49 , 0x4f , 0x4e };
    public static final byte[] LICENSED_TAG = new byte[] { 0x4c , 0x49 , 0x43 , 0x45 , 0x4e , 0x53 , 0x45 , 0x44 };
}
