/*
 * Spreads one frame of packed int data across a set of channels, each of which writes into its
 * PointAttribute at the slot mapped from the current frame number. Callers pass one frame's ints
 * to packAndDecode and then call advanceFrame, so the next frame lands in the next mapped slot.
 */
package com.aspose.threed;

final class PackedChannelBuffer {

    private BlockInfo[] channels;
    private byte[] scratch;

    private int frameCount;
    private byte[] packed;

    public PackedChannelBuffer(BlockInfo[] channel)
    {
        this.channels = channel;
        int elementSize = 0;
        for (int i = 0; i < this.channels.length; i++)
        {
            // The scratch buffer must hold the largest channel's compacted data, which is
            // elementSize times count bytes.
            elementSize = Math.max(elementSize, this.channels[i].elementSize * this.channels[i].count);
        }
        this.scratch = new byte[elementSize];
    }

    public void advanceFrame()
    {
        this.frameCount++;
    }

    public void packAndDecode(int[] value)
    {
        byte[] buffer;
        int index;
        if (this.packed == null || this.packed.length != value.length)
            this.packed = new byte[value.length << 2];
        buffer = this.packed;
        index = 0;
        for (int i = 0; i < value.length; i++)
        {
            EntityRecord.writeInt(buffer, index, value[i]);
            index += 4;
        }
        this.packBytes(buffer);
    }

    private void packBytes(byte[] buffer)
    {
        for (int i = 0; i < this.channels.length; i++)
        {
            BlockInfo channel = this.channels[i];
            PointAttribute attribute = channel.attribute;
            byte[] source = buffer;
            // offset counts ints, so it is scaled to bytes here.
            int srcOffset = channel.offset * 4;
            int resultOffset = 0;
            if (channel.elementSize != 4)
            {
                // Keeps the first elementSize bytes of each 4-byte slot. Example: elementSize 2
                // and count 3 copy bytes 0-1, 4-5 and 8-9 into scratch bytes 0-5.
                for (int j = 0; j < channel.count; j++)
                {
                    System.arraycopy(source, srcOffset + j * 4, this.scratch, resultOffset, channel.elementSize);
                    resultOffset += channel.elementSize;

                }
                source = this.scratch;
                srcOffset = 0;
            }
            int dstOffset = 0;
            // Once a mapped index falls past the attribute's size, the remaining channels are
            // skipped for this frame.
            if ((dstOffset = attribute.mappedIndex(this.frameCount)) < attribute.size())
            {
                attribute.writeBytes(dstOffset, source, srcOffset);
            }
            else
                break;
        }
    }
}
