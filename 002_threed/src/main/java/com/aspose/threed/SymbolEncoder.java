package com.aspose.threed;

import java.util.ArrayList;

/**
 * Buffers symbols during traversal, then writes them in reverse at end(), followed by the seed
 * flags and one flag segment per extra attribute.
 */
class SymbolEncoder implements ParseHandler
{
    //<summary>
    // Flag bitwriter.
    //</summary>
    private RansBitWriter     flagCoder;

    //<summary>
    // Output buffer of the symbol bits.
    //</summary>
    private DataWriter bitWriter;

    // The traversal feeding this encoder.
    private MutableElementAccessor owner;

    // Collected symbols.
    private ArrayList<Integer> symbols;

    private RansBitWriter[]    contextModels;
    // Bit length of each symbol.
    private static final int[] TRANSITIONS = {1, 3, 0, 3, 0, 3, 0, 3};

    public void setListener(MutableElementAccessor owner)
    {
        this.owner = owner;
    }

    //<summary>
    //Resets the flag coders; one extra coder per attribute beyond the first.
    //</summary>
    public final void begin()
    {
        DracoMesh m = owner.getSource().getPolygons();
        this.flagCoder.reset();
        // With a single attribute contextModels stays null, so setFlag must not be called.
        if (m.getAttributeCount() > 1)
        {
            this.contextModels = new RansBitWriter[m.getAttributeCount() - 1];
            int i;
            for (i = 0; i < m.getAttributeCount() - 1; ++i)
            {
                this.contextModels[i] = new RansBitWriter();
                this.contextModels[i].reset();
            }
        }
    }

    //<summary>
    //Flag symbol via flag layer.
    //</summary>
    //<param name="symbol">flag value.</param>
    public final void setEnabled(boolean symbol)
    {
        this.flagCoder.encodeBit(symbol);
    }

    /**
     * Processed corners are not recorded here.
     */
    public void endEntity(int entry)
    {

    }

    public void beginEntity(int entry)
    {
        this.symbols.add(entry);
    }

    //<summary>
    //Set the flag for a specified channel.
    //</summary>
    //<param name="channel">channel index.</param>
    //<param name="value">flag value.</param>
    public final void setFlag(int channel, boolean value)
    {
        this.contextModels[channel].encodeBit(value);
    }

    //<summary>
    //Writes the symbols in reverse order and appends the flag coders.
    //</summary>
    public void end()
    {
        this.bitWriter.startBitEncoding(this.owner.getSource().getPolygons().getFaceCount() * 3, true);
        // Symbols are written last-first, so the reader meets them in reverse traversal order.
        for (int i = this.symbols.size() - 1; i >= 0; --i)
        {
            // The symbol value is also its table index: symbol 0 writes 1 bit, and symbols 1, 3, 5
            // and 7 write 3 bits each.
            this.bitWriter.writeBits(SymbolEncoder.TRANSITIONS[this.symbols.get(i)], this.symbols.get(i));
        }
        this.bitWriter.endBitEncoding();
        this.flagCoder.endEncoding(this.bitWriter);
        if (this.contextModels != null)
        {
            for (int i = 0; i < this.contextModels.length; ++i)
            {
                this.contextModels[i].endEncoding(this.bitWriter);
            }
        }
    }

    /**
     * Number of symbols buffered so far.
     */
    public int getDepth()
    {
        return this.symbols.size();
    }

    public final DataWriter getCursor()
    {
        return this.bitWriter;
    }

    protected final DataWriter getWriter()
    {
        return this.bitWriter;
    }

    public SymbolEncoder()
    {
        this.flagCoder = new RansBitWriter();
        this.bitWriter = new DataWriter();
        this.symbols = new ArrayList<Integer>();
    }
}
