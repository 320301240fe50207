/*
 * Decodes a compressed mesh block by picking one of three ModelDecoder traversal variants from a
 * method byte. Block lookups, entry reads and block initialisation are all forwarded to the chosen
 * strategy.
 */
package com.aspose.threed;

final class CompressionBlockDecoder extends BlockDecoderBase {
    private ElementAccessor decodeStrategy;

    @Override
    public final CornerTable createDecoder() {
        return decodeStrategy.getContext();
    }

    @Override
    public final ManifoldCornerTable findChunk(int index) {
        return decodeStrategy.getItem(index);
    }

    @Override
    public final TraversalState findBlock(int index) {
        return decodeStrategy.getEntry(index);
    }

    /**
     * Selects the decoding strategy from the method byte in the stream.
     */
    @Override
    protected final void onBeforeRead() throws DataFormatException {
        byte decodeStrats = source.readByte();
        // Cleared first so a rejected byte leaves no strategy from an earlier read behind.
        decodeStrategy = null;
        if (decodeStrats == 0) {
            decodeStrategy = new ModelDecoder(this, new EntropyDecoder());
        } else if (decodeStrats == 1) {
            decodeStrategy = new ModelDecoder(this, new ValenceCountingDecoder());
        } else if (decodeStrats == 2) {
            decodeStrategy = new ModelDecoder(this, new ValenceSymbolDecoder());
        } else {
            throw new DataFormatException();
        }
    }

    @Override
    protected final void readEntry(int index) throws DataFormatException {
        decodeStrategy.removeAt(index);
    }

    @Override
    protected final void initBlocks() throws DataFormatException {
        // Uses the strategy chosen in onBeforeRead, so that hook must run before the header step
        // reaches here.
        decodeStrategy.clear();
    }
}
