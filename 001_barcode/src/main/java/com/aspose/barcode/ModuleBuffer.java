/*
 * Growable byte array of module codes with a separate read cursor. Encoders append with addModule
 * or addModules, and readers call reset and then nextModule until it returns -1. reset only
 * rewinds the cursor, so draw and calculateSize can replay the same buffer.
 */
package com.aspose.barcode;

final class ModuleBuffer implements BarWriter {
    private byte[] data;
    private int length;
    private int pos;
    private int capacity;

    public ModuleBuffer() {
        this.capacity = 1000;
        this.data = new byte[this.capacity];
        this.length = 0;
        this.pos = 0;
    }

    public final void addModule(byte bar) {
        // Grows while at most one free slot would remain; each growth multiplies capacity by ten
        // and copies every existing byte.
        if ((this.length + 1 >= this.capacity)) {
            grow();
        }
        this.data[this.length++] = bar;
    }

    public final void addModules(byte[] bars) {
        while ((this.length + bars.length >= this.capacity)) {
            grow();
        }
        for (int i = 0; (i < bars.length); i++) {
            this.data[this.length++] = bars[i];
        }
    }

    // Returns -1 once all modules have been read.
    public final byte nextModule() {
        if ((this.pos >= this.length)) {
            return -1;
        }
        return this.data[this.pos++];
    }

    public final void reset() {
        this.pos = 0;
    }

    public final int getCount() {
        return this.pos;
    }

    public final int getLength() {
        return this.length;
    }

    private void grow() {
        this.capacity *= 10;
        byte[] tmp = new byte[this.capacity];
        for (int i = 0; (i < this.data.length); i++) {
            tmp[i] = this.data[i];
        }
        this.data = tmp;
    }
}
