/*
 * Decodes an entropy-coded section. current() splits a length-prefixed symbol stream off the
 * input. For versions before 22 it then splits a second length-prefixed bit stream; otherwise it
 * starts a bit decoder on the input. Finally it starts the per-model bit decoders that isSet reads
 * and returns the remaining input. position reads symbols from the symbol stream, and isEmpty
 * reads single bits. setHandler must come first, because it supplies the input and the version.
 * leave must come before current, because it sets the model count.
 */
package com.aspose.threed;

class EntropyDecoder implements ParserState
{
    // Remaining input buffer.
    protected DataReader input;
    // Symbol stream.
    private DataReader flagStream;
    // Start face stream (versions before 22).
    private DataReader bitStream;
    private RansBitDecoder arithmeticCoder;
    private RansBitDecoder[] models;
    private int           modelCount;
    private ElementAccessor context;

    /**
     * Needs current() to have run with a positive count from leave; index selects one of the
     * decoders made in initModels.
     */
    public final boolean isSet(int index)
    {
        return this.models[index].decodeBit();
    }

    // Bitstream version of the source.
    protected final int getFormatVersion()
    {
        return this.context.getRoot().getFileVersion();
    }

    public void setHandler(ElementAccessor accessor)
    {
        this.context = accessor;
        // current() later replaces this reader with sub-readers split off it.
        this.input = accessor.getRoot().getSource().readSubReader();
    }

    public void enter(int blockLimit)
    {
    }

    public final void leave(int value)
    {
        // Only stored here; initModels reads it during current(), so leave must be called before
        // current.
        this.modelCount = value;
    }

    public DataReader current() throws DataFormatException
    {
        // Read the sub streams and return the remaining input.
        this.decodeStreamA();
        // Order matters: stream A is split first, then stream B from what remains, and the models
        // start on the rest.
        this.decodeStreamB();
        this.initModels();
        return this.input;
    }

    public final void advance()
    {
        if (this.flagStream.isAvailable())
            this.flagStream.skip();

        if (this.getFormatVersion() < 22)
            this.bitStream.skip();
    }

    // Reads one bit; when it is set, two more bits follow.
    public int position()
    {
        int[] number = new int[1];
        int[] high = new int[1];

        // Example: bit 1 followed by the two bits 2 gives 1 | 2 << 1 = 5, so results are 0, 1, 3,
        // 5 or 7.
        this.flagStream.readBits(1, number);
        int leftoverCount = number[0];

        if (leftoverCount == 0)
            return leftoverCount;

        this.flagStream.readBits(2, high);

        return leftoverCount | high[0] << 1;
    }

    public void setRange(int start, int end)
    {
    }

    public void skipTo(int position)
    {
    }

    public final boolean isEmpty()
    {
        int[] number = new int[1];
        // Versions before 22 read a raw bit from bitStream; later versions read one from the
        // decoder started in decodeStreamB.
        if (this.getFormatVersion() < 22)
        {
            this.bitStream.readBits(1, number);
            if (number[0] != 0)
                return true;
            return false;
        }

        return this.arithmeticCoder.decodeBit();
    }

    // Splits the symbol stream off the input.
    protected final void decodeStreamA() throws DataFormatException
    {
        this.flagStream = this.input.readSubReader();
        long length = this.flagStream.readLong(true);
        this.input = this.flagStream.readSubReader();
        // A length beyond what remains is rejected with DataFormatException before the seek.
        if (length > this.input.remaining())
            throw new DataFormatException();
        this.input.seek((int) length);
    }

    // Splits the start face stream off the input (versions before 22), or initializes the bit decoder.
    protected final void decodeStreamB() throws DataFormatException
    {
        if (this.getFormatVersion() < 22)
        {
            this.bitStream = this.input.readSubReader();
            long length = this.bitStream.readLong(true);

            this.input = this.bitStream.readSubReader();
            if (length > this.input.remaining())
                throw new DataFormatException();
            this.input.seek((int) length);
        }
        else
        {
            this.arithmeticCoder.startDecoding(this.input);
        }
    }

    // Creates one bit decoder per model.
    protected final void initModels() throws DataFormatException
    {
        // With a zero or negative count no decoders are made, and models keeps its previous value
        // (null on first use).
        if (this.modelCount > 0)
        {
            this.models = new RansBitDecoder[this.modelCount];
            for (int i = 0; i < this.modelCount; i++)
            {
                this.models[i] = new RansBitDecoder();
                // Decoders are started in index order on the shared input.
                this.models[i].startDecoding(this.input);
            }
        }
    }

    public EntropyDecoder()
    {
        // bitStream stays null here and is set only by decodeStreamB for versions before 22.
        this.flagStream = new DataReader();
        this.arithmeticCoder = new RansBitDecoder();
    }
}
