/*
 * Builds a flat list of packed int words with a table of operand names, and build turns both into
 * ParsedFaces. Each emit returns the position of its word so that putPair can later replace it.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class OpcodeWriter
{
    private IndexList buffer;
    private ArrayList<String> names;
    
    public OpcodeWriter() {
        super();
        this.buffer = new IndexList(100);
        this.names = new ArrayList<String>();
    }
    
    /**
     * names is null, not an empty array, when no named operand was emitted.
     */
    public final ParsedFaces build() {
        final String[] array = this.names.isEmpty() ? null : this.names.toArray(new String[this.names.size()]);
        return new ParsedFaces(this.buffer.toIntArray(), array);
    }
    
    public final int emit(final byte b) {
        return this.emitOperand(b, 0);
    }
    
    /**
     * Names are stored once each; emitting "a", "b", "a" uses operands 0, 1 and 0.
     */
    public final int emitNamed(final byte b, final String s) {
        int index = this.names.indexOf(s);
        if (index == -1) {
            index = this.names.size();
            this.names.add(s);
        }
        return this.emitOperand(b, index);
    }
    
    /**
     * Packs the operand above the low 8 bits: opcode 3 with operand 2 gives 2 << 8 | 3 = 515. The
     * return value is the word's index in the buffer.
     */
    public final int emitOperand(final byte b, final int i) {
        final int value = i << 8 | b;
        final int size = this.buffer.size();
        this.buffer.appendInt(value);
        return size;
    }
    
    public final void putPair(final int index, final int value) {
        this.buffer.replace(index, value);
    }
}
