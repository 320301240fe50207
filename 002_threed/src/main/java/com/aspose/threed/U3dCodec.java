/*
 * Shared helpers for block sections: mapping section names to indices, turning text into
 * identifiers, packing three-byte tags, and LZ4 block compression with a one-byte header.
 * compressBlock writes one high-compression block after a zero header byte. Larger input instead
 * gets a header byte holding the chunk count, followed by length-prefixed chunks written through
 * BlockWriter. decompressBlock reads only the single-block form.
 */
package com.aspose.threed;

final class U3dCodec
{
    static final class BlockWriter
    {
        private int inputOffset = 0;
        /**
         * Starts at 1 so the header byte written by compressBlock is left in place.
         */
        public int position = 1;
        private byte[] input;
        private byte[] output;

        public BlockWriter(byte[] input, byte[] output)
        {
            this.input = input;
            this.output = output;
        }

        public final void writeChunk(int size)
        {
            // The length slot is reserved before compressing and filled once the size is known.
            // The input offset then advances by the uncompressed size.
            int checkpoint = this.position;
            this.position += 4;
            int compressed = Lz4HcCompressor.compress(input, inputOffset, output, this.position, size, CompressionUtil.encodedOverhead(size));
            // the compressed length precedes the chunk data
            EntityRecord.writeInt(output, checkpoint, compressed);
            this.position += compressed;
            inputOffset += size;
        }
    }

    public static int blockSize = 0x10;

    /**
     * The order matches the section tags below; unknown names and null give -1.
     */
    public static int sectionIndex(final String section)
    {
        if ("TOKENS".equals(section))
        {
            return 0;
        }
        if ("STRINGS".equals(section))
        {
            return 1;
        }
        if ("FIELDS".equals(section))
        {
            return 2;
        }
        if ("FIELDSETS".equals(section))
        {
            return 3;
        }
        if ("PATHS".equals(section))
        {
            return 4;
        }
        if ("SPECS".equals(section))
        {
            return 5;
        }
        return -1;

    }

    /**
     * Every character that is not a letter or digit becomes '_', and a leading digit gets an extra
     * '_' in front, which the spare buffer slot makes room for. For example, "3d-model" becomes
     * "_3d_model". Null and empty input come back unchanged.
     */
    public static String toIdentifier(String str)
    {
        if (null == str || str.length() == 0)
        {
            return str;
        }

        char[] t = new char[str.length() + 1];
        int idx = 0;
        if (Character.isDigit(str.charAt(0)))
        {
            t[idx++] = '_';
        }

        for (int i = 0; i < str.length(); i++)
        {

            char c = str.charAt(i);
            if (Character.isLetterOrDigit(c))
            {
                t[idx++] = c;
            }
            else
            {
                t[idx++] = '_';
            }
        }

        return new String(t, 0, idx);
    }

    /**
     * Packs three bytes from high to low, so packTag(0, 4, 0) is 0x400. Arguments above 255 would
     * overlap their neighbours.
     */
    public static int packTag(int t1, int t2, int t3)
    {
        int res2 = (t1 << 8) | t2;
        return (res2 << 8) | t3;
    }

    static int decompressBlock(byte[] source, byte[] destination, long length)
    {
        // Only the zero header of the single-block form is accepted. The compressed data begins at
        // offset 1, hence length - 1.
        if (source[0] != 0x00)
            throw new UnsupportedOperationException();
        return Lz4Decompressor.decompress(source, 1, destination, (int) length - 1, destination.length);
    }

    public static int compressBlock(byte[] source, byte[] destination, int size)
    {
        int position = 0;
        if (size > CompressionUtil.maxInputLength())
        {
            return 0;
        }
        if (size <= 2113929216)
        {
            destination[position++] = (byte) (0x00 << 6 | 0x00);
            position += Lz4HcCompressor.compress(source, 0, destination, position, size, CompressionUtil.encodedLength(size));
            return position;
        }
        else
        {
            // data size is larger than 1 chunk
            int unitCount = size / 2113929216;
            // For size 2147483647 this gives one full chunk plus 33554431 bytes, so the header
            // byte holds 2.
            int leftSize = size % 2113929216;
            destination[position++] = (byte) (0x00 << 6 | (unitCount + (leftSize > 0 ? 1 : 0)));
            BlockWriter writer = new BlockWriter(source, destination);
            for (int i = 0; i != unitCount; i++)
            {
                writer.writeChunk(2113929216);
            }
            if (leftSize > 0)
            {
                writer.writeChunk(leftSize);
            }
            return writer.position;
        }
    }

    public static final int TOKENS_TAG = packTag(0, 0, 1);
    public static final int STRINGS_TAG = packTag(0, 4, 0);
    public static final int FIELDS_TAG = packTag(0, 5, 0);
    public static final int FIELDSETS_TAG = packTag(0, 6, 0);
    public static final int PATHS_TAG = packTag(0, 7, 0);
    public static final int SPECS_TAG = packTag(0, 8, 0);
}
