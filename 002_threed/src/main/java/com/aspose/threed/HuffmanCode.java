package com.aspose.threed;

/**
 * Leaf of a Huffman code tree: the symbol, its bit code and the code's length in bits.
 */
final class HuffmanCode implements Struct<HuffmanCode> {
    public int symbol;
    public int code;
    public int length;

    @Override
    public HuffmanCode clone() {
        HuffmanCode ret = new HuffmanCode();
        ret.copyFrom(this);
        return ret;
    }

    @Override
    public void copyFrom(HuffmanCode from) {
        this.symbol = from.symbol;
        this.code = from.code;
        this.length = from.length;
    }
}
