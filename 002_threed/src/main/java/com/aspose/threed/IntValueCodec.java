/*
 * Packs vectors into pairs of ints through a ModelState set up from one slot number, and can write
 * that slot as a single byte.
 */
package com.aspose.threed;

final class IntValueCodec extends ShapeProcessor {
    private int slot;

    public IntValueCodec(int slot) {
        this.slot = slot;
    }

    @Override
    public final void process(SettingsHolder settings) {
        settings.setIndex(this.slot);
    }

    public final boolean save(BinaryDataWriter writer) {
        // A slot of -1 writes nothing and returns false.
        if (slot != -1) {
            writer.writeByte((byte) slot);
            return true;
        }
        return false;
    }

    public final Accessor encode(Accessor source, int[] channel, int byteOffset) {
        Accessor output = copyWithOffset(channel.length, 2, byteOffset, source, true);
        IntArray dst = IntArray.wrap(output.getBuffer().getBytes(), 0, channel.length << 3);

        float[] t = new float[3];
        int index = 0;
        ModelState state = new ModelState();
        int[] outXY = new int[1];
        int[] outZ = new int[1];
        // If init fails, null comes back before any source element is read.
        if (!state.init(this.slot)) {
            return null;
        }

        // Each channel entry takes two consecutive positions: entry i lands at 2i and 2i+1.
        for (int i = 0; i < channel.length; i++) {
            source.read(source.resolveIndex(channel[i]), t);
            state.encode(t, outXY, outZ);
            int x = outXY[0];
            int y = outZ[0];
            dst.set(index++, x);
            dst.set(index++, y);
        }
        return output;
    }

}
