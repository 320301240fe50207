/*
 * Symbology codes. Each constant is a distinct single bit, so codes can be combined or tested with
 * bitwise operators without clashing.
 */
package com.aspose.barcode;

public class Symbology {

    public final static int CODABAR = 1;
    public final static int CODE11 = 2;
    public final static int CODE128 = 4;
    public final static int CODE39EXTENDED = 16;
    public final static int CODE93EXTENDED = 32;
    public final static int EAN13 = 128;
    public final static int EAN8 = 256;
    public final static int INTERLEAVED2OF5 = 512;
    public final static int UPCA = 4194304;
    public final static int UPCE = 8388608;
    public final static int CODE39STANDARD = 16777216;
    public final static int CODE93STANDARD = 33554432;
    public final static int MSI = 67108864;
    public final static int STANDARD2OF5 = 134217728;

    public Symbology() {
    }
}
