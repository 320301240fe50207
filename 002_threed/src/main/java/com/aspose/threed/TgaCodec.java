/*
 * Decodes TGA image streams into TextureData, handling paletted, grayscale and true-color images
 * stored raw or run-length encoded. decode calls readTexture, which reads the 18-byte header once
 * to check field ranges and the pairing of pixel depth with image type, then rewinds to offset 0,
 * reads the header again and decodes the pixels. Depth picks the output layout: 8-bit indices
 * expand through a 256-entry palette to 4 bytes per pixel in argbFormat, while 15/16/24/32-bit
 * pixels become 3-byte, 4-byte-padded rows in rgbFormat. Raw rows go through decodePlanar or
 * copyPixel, and encoded rows through decodeRle, which pulls bytes from an RleReader buffer sized
 * from the bytes left in the stream. A rejected header, or any exception once pixel reading has
 * started, yields null instead of a throw.
 */
package com.aspose.threed;
import com.aspose.threed.utils.BitUtils;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.io.Serializable;

final class TgaCodec implements ITextureCodec, ITextureDecoder {
    /**
     * Shared by every decode to build the 256-slot palette; copyOf builds a new array of the same
     * length and fills each slot with Struct.byVal of the matching source element.
     */
    public static final ArrayFactory<TgaCodec.ColorEntry> colorEntryFactory;

    static {
        // Value factory for TgaCodec.ColorEntry. A created array holds one default entry per slot,
        // so createArray(256) builds 256 entries.
        colorEntryFactory = new ArrayFactory<TgaCodec.ColorEntry>() {
            @Override
            public final Object createArray(int k) {
                TgaCodec.ColorEntry[] colorEntries = new TgaCodec.ColorEntry[k];
                for (int i = 0; i < colorEntries.length; i++) {
                    colorEntries[i] = new TgaCodec.ColorEntry();
                }
                return colorEntries;
            }

            @Override
            public final Class<TgaCodec.ColorEntry> elementType() {
                return TgaCodec.ColorEntry.class;
            }

            @Override
            public final Object newElement() {
                return new TgaCodec.ColorEntry();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                TgaCodec.ColorEntry[] colorEntries = new TgaCodec.ColorEntry[source.length];
                for (int i = 0; i < source.length; i++) {
                    colorEntries[i] = Struct.byVal((TgaCodec.ColorEntry) source[i]);
                }
                return colorEntries;
            }
        };
    }

    /**
     * Both formats start UNKNOWN and are set by the constructor; rgbFormat tags every 3-byte
     * output and argbFormat the 4-byte output of 8-bit images.
     */
    private PixelFormat rgbFormat = PixelFormat.UNKNOWN;
    private PixelFormat argbFormat = PixelFormat.UNKNOWN;

    /**
     * Rounds a row's bit count up to whole bytes, e.g. width 5 at 15 bits gives (75 + 7) / 8 = 10
     * bytes, and width 3 at 24 bits gives 9.
     */
    private static int bytesPerRow(int width, int bitsPerPixel) {
        return (width * bitsPerPixel + 7) / 8;
    }

    /**
     * The codec is its own sole decoder.
     */
    @Override
    public final ITextureDecoder[] getDecoders() {
        return new ITextureDecoder[]{this};
    }

    /**
     * No encoders are offered, so TGA data can only be read.
     */
    @Override
    public final ITextureEncoder[] getEncoders() {
        return new ITextureEncoder[]{};
    }

    /**
     * A null result passes through unchanged; reverseY flips on top of any flip readTexture
     * already applied from the image descriptor, so the two cancel when both are set.
     */
    @Override
    public final TextureData decode(Stream stream, boolean reverseY) throws IOException {
        TextureData result = this.readTexture(stream);
        if (result != null) {
            if (reverseY) {
                result.flipVertically();
            }
        }
        return result;
    }

    /**
     * Validates the header first and returns null without decoding if it is rejected; header read
     * errors before the try block propagate as IOException.
     */
    private TextureData readTexture(Stream stream) throws IOException {
        EndianBinaryReader reader = new EndianBinaryReader(stream);
        TgaHeader hdr = readHeader(reader);
        // Header checks: colormap type 0 or 1; when 1, first entry below the entry count and entry
        // size from 1 to 32 bits; nonzero width and height; and the whole id field readable,
        // judged by readRange returning idLength bytes. Fields are signed Java bytes and shorts,
        // so each is masked, e.g. a length read as -32768 becomes 32768.
        boolean fSignatureOK =
                (((int) hdr.colorMapType & 0xff) == 0 || ((int) hdr.colorMapType & 0xff) == 1)
                        && ((((int) hdr.colorMapType & 0xff) == 0) ||
                        (((int) hdr.colorMapFirst & 0xffff) < ((int) hdr.colorMapLength & 0xffff)
                                && 0 < ((int) hdr.colorMapEntrySize & 0xff)
                                && 32 >= ((int) hdr.colorMapEntrySize & 0xff)))
                        && hdr.width != 0 && hdr.height != 0
                        && ((int) hdr.idLength & 0xff) == reader.readRange(new byte[256], 0, (int) hdr.idLength & 0xff);


        // Depth 8 must be paletted or grayscale (types 1, 3, 9, 11); 15, 16, 24 and 32 must be
        // true-color raw or RLE (types 2, 10); any other depth is refused.
        switch ((int) hdr.pixelDepth & 0xff) {
            case 8:
                switch ((int) hdr.imageType & 0xff) {
                    case 1:
                    case 3:
                    case 9:
                    case 11:
                        break;
                    default:
                        fSignatureOK = false;
                        break;
                }
                break;

            case 15:
            case 16:
            case 24:
            case 32:
                switch ((int) hdr.imageType & 0xff) {
                    case 2:
                    case 10:
                        break;
                    default:
                        fSignatureOK = false;
                        break;
                }
                break;

            default:
                fSignatureOK = false;
                break;
        }

        if (!fSignatureOK) {
            return null;
        }

        // The size of the file is used to size the RLE read buffer.
        try {
            // Seeks to the end (origin 2) so the returned position is the stream length, used
            // later by decodeRle to size its buffer.
            int fileSize = (int) stream.seek(0L, 2);

            // The first pass left the stream after the id field, so it is rewound and the header
            // parsed again with a fresh reader to restore a known position.
            stream.seek(0L, 0);
            reader = new EndianBinaryReader(stream);
            TgaHeader hdr2 = readHeader(reader);

            TextureData texture = null;
            // iscanSize is the packed input row size; only the 32-bit branch recomputes and uses
            // it.
            int iscanSize = bytesPerRow((int) hdr2.width & 0xffff, (int) hdr2.pixelDepth & 0xff);

            // Output scanlines are padded to DWORD boundaries.
            int oscanSize = bytesPerRow((int) hdr2.width & 0xffff, (int) hdr2.pixelDepth & 0xff) + 3 & ~3;
            // Whole bytes per pixel; only the 24-bit branch passes it on, where it is 3.
            int cbPixel = ((int) hdr2.pixelDepth & 0xff) / 8;

            // Bits 4 and 5 of the descriptor are the origin bits described in TgaHeader; bit 5
            // triggers a vertical flip after decoding.
            boolean autoCorrectX = ((int) hdr2.imageDescriptor & 0xff & 0x10) != 0;
            boolean autoCorrectY = ((int) hdr2.imageDescriptor & 0xff & 0x20) != 0;

            // Skip the id field
            stream.seek((int) hdr2.idLength & 0xff, 1);

            // No default case is needed because validation above already rejected every other
            // depth.
            switch ((int) hdr2.pixelDepth & 0xff) {
                case 8:
                    // Each index is expanded to 4 bytes
                    oscanSize = bytesPerRow((int) hdr2.width & 0xffff, 32);
                    // Four bytes per pixel keeps each row a multiple of 4 without extra padding,
                    // so the stride equals width * 4.
                    texture = new TextureData((int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, oscanSize, 4, argbFormat);

                    // Slots not written below keep their default entry, zero in all four channels.
                    ColorEntry[] rgcolor = colorEntryFactory.newArray(256);

                    // The colormap follows the id field directly, which the seek above already
                    // skipped.
                    if (((int) hdr2.colorMapType & 0xff) > 0) {
                        // Byte size of the colormap, e.g. 256 entries of 24 bits gives 768 bytes;
                        // entry sizes other than 16, 24 or 32 still have their bytes read here but
                        // leave the palette untouched.
                        int dbyte = hdr2.colorMapLength * (short) ((int) hdr2.colorMapEntrySize & 0xff) / 8;
                        byte[] bcoltab = new byte[dbyte];

                        // Read and parse the palette
                        reader.readBytesInto(bcoltab);

                        int ptr = 0;
                        switch ((int) hdr2.colorMapEntrySize & 0xff) {
                            case 16:

                                // Entries are placed from colorMapFirst up to at most index 255,
                                // so a map running past 256 entries only has its first part
                                // stored; ptr starts at 0 because bcoltab holds the stored entries
                                // alone.
                                for (int irgb = (int) hdr2.colorMapFirst & 0xffff,
                                     irgbMac = Math.min(256, ((int) hdr2.colorMapFirst & 0xffff) + ((int) hdr2.colorMapLength & 0xffff));
                                     irgb < irgbMac;
                                     irgb++) {
                                    // Red sits in bits 10-14, green in 5-9 and blue in 0-4; each
                                    // 5-bit value is scaled to 0..255, e.g. 31 gives 255 and 16
                                    // gives 4080 / 31 = 131, and the top bit is ignored.
                                    int temp = (int) BitUtils.getInt16(bcoltab, ptr) & 0xffff;
                                    ptr += 2;
                                    rgcolor[irgb].red = (byte) ((((temp & 0x7c00) >> 10) * 255) / 31);
                                    rgcolor[irgb].green = (byte) ((((temp & 0x03e0) >> 5) * 255) / 31);
                                    rgcolor[irgb].blue = (byte) (((temp & 0x001f) * 255) / 31);
                                    rgcolor[irgb].alpha = (byte) 0xff;
                                }
                                break;

                            case 24:

                                for (int irgb = (int) hdr2.colorMapFirst & 0xffff,
                                     irgbMac = Math.min(256, ((int) hdr2.colorMapFirst & 0xffff) + ((int) hdr2.colorMapLength & 0xffff));
                                     irgb < irgbMac;
                                     irgb++) {
                                    // 24-bit entries are stored blue, green, red, and are made
                                    // fully opaque.
                                    rgcolor[irgb].blue = bcoltab[ptr++];
                                    rgcolor[irgb].green = bcoltab[ptr++];
                                    rgcolor[irgb].red = bcoltab[ptr++];
                                    rgcolor[irgb].alpha = (byte) 0xff;
                                }
                                break;

                            case 32:

                                for (int irgb = (int) hdr2.colorMapFirst & 0xffff,
                                     irgbMac = Math.min(256, ((int) hdr2.colorMapFirst & 0xffff) + ((int) hdr2.colorMapLength & 0xffff));
                                     irgb < irgbMac;
                                     irgb++) {
                                    // 32-bit entries carry their own alpha as the fourth byte.
                                    rgcolor[irgb].blue = bcoltab[ptr++];
                                    rgcolor[irgb].green = bcoltab[ptr++];
                                    rgcolor[irgb].red = bcoltab[ptr++];
                                    rgcolor[irgb].alpha = bcoltab[ptr++];
                                }
                                break;
                        }
                    }
                    // Grayscale images ignore any loaded colormap and use an identity ramp, e.g.
                    // index 200 becomes (200, 200, 200) with alpha 255.
                    if (((int) hdr2.imageType & 0xff) == 3 || ((int) hdr2.imageType & 0xff) == 11) {
                        // Grayscale values index a ramp of greys
                        for (int irgb = 0; irgb < 256; irgb++) {
                            rgcolor[irgb].red = rgcolor[irgb].green = rgcolor[irgb].blue = (byte) irgb;
                            rgcolor[irgb].alpha = (byte) 0xff;
                        }
                    }

                    switch ((int) hdr2.imageType & 0xff) {
                        case 1: // Paletted
                        case 3: // Grayscale

                            // Raw 8-bit rows are one index byte per pixel; each row is read in
                            // full and written at stride * iy as blue, green, red, alpha.
                            byte[] picture = texture.getData();

                            byte[] scanline = new byte[((int) hdr2.width & 0xffff)];
                            for (int iy = 0; iy < ((int) hdr2.height & 0xffff); iy++) {
                                // Read the scanline
                                reader.readBytesInto(scanline);
                                // Convert the scanline
                                int offset = (texture.getStride() * iy);
                                int ix = 0;
                                while (ix < scanline.length) {
                                    // The index is masked because Java bytes are signed, e.g. byte
                                    // -1 selects entry 255.
                                    ColorEntry ce = Struct.byVal(rgcolor[(int) scanline[ix++] & 0xff]);
                                    picture[offset++] = ce.blue;
                                    picture[offset++] = ce.green;
                                    picture[offset++] = ce.red;
                                    picture[offset++] = ce.alpha;
                                }
                            }

                            break;

                        case 9: // RLE over paletted map
                        case 11: // RLE over grayscale map

                            // With 8 bits decodeRle packs the raw index bytes at the start of each
                            // row, one byte per pixel, leaving the rest of the stride free for
                            // expansion.
                            decodeRle(8, texture, (int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, reader, fileSize, false);


                            byte[] scan1 = new byte[((int) hdr2.width & 0xffff)];

                            byte[] pucScan = texture.getData();

                            // Convert the scanline
                            for (int iy = 0; iy < ((int) hdr2.height & 0xffff); iy++) {
                                int offset = texture.getStride() * iy;

                                // Indices are copied out of the row first because expansion writes
                                // 4 bytes per index into the same row; writing pixel 0 would
                                // otherwise overwrite indices 1 to 3 before they are read.
                                System.arraycopy(texture.getData(), offset, scan1, 0, scan1.length);
                                int ix = 0;
                                while (ix < scan1.length) {
                                    ColorEntry ce = Struct.byVal(rgcolor[(int) scan1[ix++] & 0xff]);
                                    pucScan[offset++] = ce.blue;
                                    pucScan[offset++] = ce.green;
                                    pucScan[offset++] = ce.red;
                                    pucScan[offset++] = ce.alpha;
                                }
                            }

                            break;

                        default:
                            return null;
                    }
                    break;

                case 15:
                case 16:

                    // Each pixel is expanded to 3 bytes
                    oscanSize = bytesPerRow((int) hdr2.width & 0xffff, 24) + 3 & ~3;
                    texture = new TextureData((int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, oscanSize, 3, rgbFormat);

                    int p = 0;
                    if (((int) hdr2.colorMapType & 0xff) != 0) {
                        // Colormap size in bytes, each entry rounded up to whole bytes, e.g. 256
                        // entries of 15 bits give 2 * 256 = 512.
                        p = (((int) hdr2.colorMapEntrySize & 0xff) + 7) / 8 * ((int) hdr2.colorMapLength & 0xffff);
                    }

                    // Positions at the pixel data by absolute offset: 18 header bytes, then the id
                    // field, then any colormap.
                    stream.seek(18 + ((int) hdr2.idLength & 0xff) + p, 0);

                    switch ((int) hdr2.imageType & 0xff) {
                        case 2: // RGB

                            // Both 15-bit and 16-bit pixels occupy two bytes in the stream.
                            byte[] scanline = new byte[hdr2.width << 1];
                            int ichEnd = (int) hdr2.height & 0xffff;
                            byte[] pucScan = texture.getData();

                            for (int ich = 0; ich < ichEnd; ich++) {
                                // Read the scanline
                                reader.readBytesInto(scanline);

                                // Convert the scanline
                                for (int ix = 0; ix < ((int) hdr2.width & 0xffff); ix++) {
                                    // Each 2-byte pixel expands to 3 bytes (blue, green, red) at x
                                    // * 3 within the output row.
                                    copyPixel(16, pucScan, texture.getStride() * ich + ix * 3, scanline, ix * 2, true);
                                }
                            }

                            break;

                        case 10: // RLE
                            // alphaBlend true makes decodeRle read 2 bytes per pixel but step 3
                            // output bytes, matching the expansion.
                            decodeRle(16, texture, (int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, reader, fileSize, true);
                            break;

                        default:
                            return null;
                    }
                    break;

                case 24:
                    // The stride is the padded 24-bit row size computed before the switch.
                    texture = new TextureData((int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, oscanSize, 3, rgbFormat);


                    switch ((int) hdr2.imageType & 0xff) {
                        case 2: // RGB
                            // Pixels are copied in stream order, three bytes each, into the padded
                            // output rows.
                            decodePlanar(texture, (int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, cbPixel, reader, true);
                            break;

                        case 10: // RLE
                            // With alphaBlend false the output step equals the 3 input bytes per
                            // pixel.
                            decodeRle(24, texture, (int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, reader, fileSize, false);
                            break;

                        default:
                            return null;
                    }

                    break;

                case 32:

                    PixelFormat format = null;

                    format = rgbFormat;

                    // The alpha byte is dropped from the output
                    iscanSize = bytesPerRow((int) hdr2.width & 0xffff,24);
                    oscanSize = iscanSize + 3 & ~3;

                    texture = new TextureData(hdr2.width & 0xffff, (int) hdr2.height & 0xffff, oscanSize, 3, format);

                    switch (hdr2.imageType & 0xff) {
                        case 2: // RGB
                            // Four input bytes per pixel, of which decodePlanar keeps the first
                            // three.
                            decodePlanar(texture, (int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, 4, reader, true);
                            break;

                        case 10: // RLE
                            // alphaBlend true makes copyPixel32 copy three bytes and decodeRle
                            // step 3 output bytes per 4-byte input pixel.
                            decodeRle(32, texture, (int) hdr2.width & 0xffff, (int) hdr2.height & 0xffff, reader, fileSize, true);
                            break;

                        default:
                            return null;
                    }

                    break;
            }

            // Bit 5 flips the finished rows; bit 4 is handed to TextureData.unsupported rather
            // than mirrored here.
            if (texture != null) {
                if (autoCorrectY) {
                    texture.flipVertically();
                }

                if (autoCorrectX) {
                    TextureData.unsupported();
                }
            }

            return texture;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * With alphaBlend, three bytes are written as blue, green, red, each scaled from 5 bits, e.g.
     * 0x001F gives 255, 0, 0; otherwise the value is written back as two bytes with its top bit
     * cleared.
     */
    private static void expandPixel16(byte[] data, int offset, byte[] buffer, int bufferOffset, boolean alphaBlend) {
        short s16 = BitUtils.getInt16(buffer, bufferOffset);
        if (alphaBlend) {
            data[offset] = (byte) ((((((int) s16) & 0xffff & 0x001f)) * 255) / 31);
            data[offset + 1] = (byte) (((((((int) s16) & 0xffff & 0x03e0) >>> 5)) * 255) / 31);
            data[offset + 2] = (byte) (((((((int) s16) & 0xffff & 0x7c00) >>> 10)) * 255) / 31);
        } else {
            BitUtils.writeShort(data, offset, (short) (0x7fff & ((int) BitUtils.getInt16(buffer, bufferOffset) & 0xffff)));
        }
    }

    /**
     * Copies three bytes unchanged, keeping their stream order.
     */
    private static void copyPixel24(byte[] data, int offset, byte[] buffer, int bufferOffset) {
        data[offset] = buffer[bufferOffset];
        data[offset + 1] = buffer[bufferOffset + 1];
        data[offset + 2] = buffer[bufferOffset + 2];
    }

    /**
     * With alphaBlend the fourth input byte is dropped so the output holds three bytes; otherwise
     * all four are copied.
     */
    private static void copyPixel32(byte[] data, int offset, byte[] buffer, int bufferOffset, boolean alphaBlend) {
        if (alphaBlend) {
            copyPixel24(data, offset, buffer, bufferOffset);
        } else {
            data[offset] = buffer[bufferOffset];
            data[offset + 1] = buffer[bufferOffset + 1];
            data[offset + 2] = buffer[bufferOffset + 2];
            data[offset + 3] = buffer[bufferOffset + 3];
        }
    }

    /**
     * Chooses the copy by input depth; depths other than 8, 16, 24 and 32 write nothing.
     */
    private static void copyPixel(int bitsPerPixel, byte[] data, int offset, byte[] buffer, int bufferOffset, boolean alphaBlend) {
        switch (bitsPerPixel) {
            case 8:
                data[offset] = buffer[bufferOffset];
                break;
            case 16:
                expandPixel16(data, offset, buffer, bufferOffset, alphaBlend);
                break;
            case 24:
                copyPixel24(data, offset, buffer, bufferOffset);
                break;
            case 32:
                copyPixel32(data, offset, buffer, bufferOffset, alphaBlend);
                break;
        }
    }

    /**
     * Each packet starts with a header byte whose low 7 bits give count - 1, so 1 to 128 pixels;
     * with the high bit set one pixel value repeats, otherwise that many raw pixels follow. Output
     * advances by deltaStep per pixel and moves to the next row start (stride * iy) once offset
     * reaches bytesPerRow, so packets may span rows. Decoding ends after height rows or returns
     * early when a packet would pass the end of the data.
     */
    private static void decodeRle(int bitsPerPixel, TextureData picture, int width, int height, final EndianBinaryReader reader, int fileSize, boolean alphaBlend) throws IOException {
        int bytesPerPixel = bitsPerPixel / 8;
        int deltaStep = alphaBlend ? 3 : bytesPerPixel;
        int bytesPerRow = bytesPerRow(width, alphaBlend ? 24 : bitsPerPixel);
        int dataLength = picture.getData().length;

        // Average encoded bytes per row, used as the read buffer size, e.g. 10018 stream bytes
        // with pixels at offset 18 and height 100 give 100.
        int avgSizePerScanline = (fileSize - (int) reader.getStream().seek(0L, 1)) / height;
        // RleReader.reserve needs at least one whole pixel to fit in its buffer, so smaller
        // averages are refused.
        if (avgSizePerScanline < bytesPerPixel) {
            throw new IOException("Not enough image data for RLE decoding");
        }
        RleReader rle = new RleReader(reader, avgSizePerScanline);

        int offset = 0;

        // Scan can be smaller than nominal scansize, or image truncated
        int iy = 0;

        int iyend = height;

        int scanlineOffset = picture.getStride() * 0;
        byte[] data = picture.getData();

        while (iy < iyend) {
            // Read the encoding type byte
            int b = (int) rle.readByte() & 0xff;

            // If the high-order bit is set then this is a Run Length Encoded
            // frame, otherwise it is a Raw Frame.
            boolean encoded = (b & ~0x7f) != 0;

            // Read the length of the run
            int c = b & 0x7f & 0xff;
            int length = c + 1;

            // Checked before every packet against the total data length, using the offset before
            // any row wrap.
            if (scanlineOffset + offset + length * deltaStep > dataLength) return;

            if (encoded) {
                // Repeat the following pixel as many times as the run length
                int bufferOffset = rle.reserve(bytesPerPixel);

                for (int i = 0; i < length; i++) {
                    copyPixel(bitsPerPixel, data, scanlineOffset + offset, rle.buffer, bufferOffset, alphaBlend);
                    offset += deltaStep;
                    if (offset >= bytesPerRow) {
                        offset = 0;
                        iy++;
                        scanlineOffset = picture.getStride() * iy;
                    }
                }
            } else {
                // The following <length> pixels are raw
                for (int i = 0; i < length; i++) {
                    // Raw packets reserve fresh bytes for every pixel.
                    int bufferOffset = rle.reserve(bytesPerPixel);

                    copyPixel(bitsPerPixel, data, scanlineOffset + offset, rle.buffer, bufferOffset, alphaBlend);
                    offset += deltaStep;
                    if (offset >= bytesPerRow) {
                        offset = 0;
                        iy++;
                        scanlineOffset = picture.getStride() * iy;
                    }
                }
            }
        }
    }

    /**
     * Reads height rows of width * bytesPerPixel bytes and keeps the first three bytes of each
     * pixel in their order, so with 4 bytes per pixel the fourth is skipped; output rows start at
     * stride * y.
     */
    private static void decodePlanar(TextureData picture, int width, int height, int bytesPerPixel, EndianBinaryReader reader, boolean rBSwap) throws IOException {
        byte[] scanline = new byte[width * bytesPerPixel];

        byte[] data = picture.getData();
        for (int y = 0; y < height; y++) {
            reader.readBytesInto(scanline);

            int bufferOffset = 0;
            int dataOffset = picture.getStride() * y;
            for (int x = 0; x < width; x++) {
                data[dataOffset] = scanline[bufferOffset];
                data[dataOffset + 1] = scanline[bufferOffset + 1];
                data[dataOffset + 2] = scanline[bufferOffset + 2];
                dataOffset += 3;
                bufferOffset += bytesPerPixel;
            }
        }
    }

    /**
     * Reads the 18 header bytes in order: three bytes, two shorts, one byte, four shorts, two
     * bytes; each goes through a one-element array because the reader methods fill arrays.
     */
    private static TgaHeader readHeader(EndianBinaryReader reader) throws IOException {
        TgaHeader hdr = new TgaHeader();
        byte[] idLength = new byte[1];
        byte[] colorMapType = new byte[1];
        byte[] imageType = new byte[1];
        short[] colorMapFirst = new short[1];
        short[] colorMapLength = new short[1];
        byte[] colorMapEntrySize = new byte[1];
        short[] xOrigin = new short[1];
        short[] yOrigin = new short[1];
        short[] width = new short[1];
        short[] height = new short[1];
        byte[] pixelDepth = new byte[1];
        byte[] imageDescriptor = new byte[1];
        idLength[0] = hdr.idLength;
        reader.readByteInto(idLength);
        hdr.idLength = idLength[0];
        colorMapType[0] = hdr.colorMapType;
        reader.readByteInto(colorMapType);
        hdr.colorMapType = colorMapType[0];
        imageType[0] = hdr.imageType;
        reader.readByteInto(imageType);
        hdr.imageType = imageType[0];
        colorMapFirst[0] = hdr.colorMapFirst;
        reader.readShorts(colorMapFirst);
        hdr.colorMapFirst = colorMapFirst[0];
        colorMapLength[0] = hdr.colorMapLength;
        reader.readShorts(colorMapLength);
        hdr.colorMapLength = colorMapLength[0];
        colorMapEntrySize[0] = hdr.colorMapEntrySize;
        reader.readByteInto(colorMapEntrySize);
        hdr.colorMapEntrySize = colorMapEntrySize[0];
        xOrigin[0] = hdr.xOrigin;
        reader.readShorts(xOrigin);
        hdr.xOrigin = xOrigin[0];
        yOrigin[0] = hdr.yOrigin;
        reader.readShorts(yOrigin);
        hdr.yOrigin = yOrigin[0];
        width[0] = hdr.width;
        reader.readShorts(width);
        hdr.width = width[0];
        height[0] = hdr.height;
        reader.readShorts(height);
        hdr.height = height[0];
        pixelDepth[0] = hdr.pixelDepth;
        reader.readByteInto(pixelDepth);
        hdr.pixelDepth = pixelDepth[0];
        imageDescriptor[0] = hdr.imageDescriptor;
        reader.readByteInto(imageDescriptor);
        hdr.imageDescriptor = imageDescriptor[0];
        return hdr;
    }

    /**
     * Sets the two output formats that every decoded texture is tagged with.
     */
    public TgaCodec() {
        try {
            rgbFormat = PixelFormat.B8G8R8;
            argbFormat = PixelFormat.B8G8R8A8;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors the TGA header fields in signed Java types, so readers mask them with 0xff or
     * 0xffff; equals and hashCode both cover all twelve fields.
     */
    static final class TgaHeader implements Struct, Serializable {
        public byte idLength;      // length of the ID field that follows the header

        public byte colorMapType;
		/*
		CONSTRAINTS for colorMapType:
		0:       No colormap
		1:       Colormap present
		*/

        public byte imageType;
		/*
		CONSTRAINTS for imageType:
		1:       8-bit paletted images
		2:       True-color images
		3:       8-bit grayscale images
		9-11:    RLE images (1,2,3, respectively)
		*/

        public short colorMapFirst; // first colormap entry in palette
        public short colorMapLength;// number of entries in colormap
        public byte colorMapEntrySize;// number of bits per entry
		/*
		CONSTRAINTS for colorMapEntrySize:
		16:      Each palette entry is 16-bits
		24:      Each palette entry is 24-bits
		32:      Each palette entry is 32-bits
		*/

        public short xOrigin;       // Ignored
        public short yOrigin;       // Ignored
        public short width;         // Width of the image, in pixels
        public short height;        // Height of the image, in pixels
        public byte pixelDepth;    // bits per pixel
        // pixelDepth must be validated with the imageType tag
		/*
		CONSTRAINTS for pixelDepth:
		8:       8-bit must be either paletted or grayscale
		15/16:   15 or 16-bit must be true-color or RLE of true-color
		24:      24-bit must be True-color or RLE of true-color
		32:      32-bit must be True-color or RLE of true-color
		*/

        public byte imageDescriptor;
        // This byte is divided into bit-fields
        // bits 3-0:  Number of attribute bits per pixel.
        // bits 5-4:  Origin of the final image.
        // bits 7-6:  not used (must be zero)

        static final long serialVersionUID = 1140422965L;

        public TgaHeader() {
        }

        /**
         * Field-by-field copy used by clone.
         */
        private TgaHeader(TgaHeader _src) {
            idLength = _src.idLength;
            colorMapType = _src.colorMapType;
            imageType = _src.imageType;
            colorMapFirst = _src.colorMapFirst;
            colorMapLength = _src.colorMapLength;
            colorMapEntrySize = _src.colorMapEntrySize;
            xOrigin = _src.xOrigin;
            yOrigin = _src.yOrigin;
            width = _src.width;
            height = _src.height;
            pixelDepth = _src.pixelDepth;
            imageDescriptor = _src.imageDescriptor;
        }

        @Override
        public final int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(this.idLength);
            builder.append(this.colorMapType);
            builder.append(this.imageType);
            builder.append(this.colorMapFirst);
            builder.append(this.colorMapLength);
            builder.append(this.colorMapEntrySize);
            builder.append(this.xOrigin);
            builder.append(this.yOrigin);
            builder.append(this.width);
            builder.append(this.height);
            builder.append(this.pixelDepth);
            builder.append(this.imageDescriptor);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof TgaHeader))
                return false;
            TgaHeader other = (TgaHeader) obj;
            if (this.idLength != other.idLength)
                return false;
            if (this.colorMapType != other.colorMapType)
                return false;
            if (this.imageType != other.imageType)
                return false;
            if (this.colorMapFirst != other.colorMapFirst)
                return false;
            if (this.colorMapLength != other.colorMapLength)
                return false;
            if (this.colorMapEntrySize != other.colorMapEntrySize)
                return false;
            if (this.xOrigin != other.xOrigin)
                return false;
            if (this.yOrigin != other.yOrigin)
                return false;
            if (this.width != other.width)
                return false;
            if (this.height != other.height)
                return false;
            if (this.pixelDepth != other.pixelDepth)
                return false;
            if (this.imageDescriptor != other.imageDescriptor)
                return false;
            return true;
        }

        @Override
        public final Object clone() {
            return new TgaHeader(this);
        }

        /**
         * The cast runs before the null check, so a non-TgaHeader argument throws
         * ClassCastException while null leaves the fields unchanged.
         */
        @Override
        public final void copyFrom(Object obj) {
            TgaHeader src = (TgaHeader) obj;
            final TgaHeader dst = this;
            if (src == null)
                return;
            dst.idLength = src.idLength;
            dst.colorMapType = src.colorMapType;
            dst.imageType = src.imageType;
            dst.colorMapFirst = src.colorMapFirst;
            dst.colorMapLength = src.colorMapLength;
            dst.colorMapEntrySize = src.colorMapEntrySize;
            dst.xOrigin = src.xOrigin;
            dst.yOrigin = src.yOrigin;
            dst.width = src.width;
            dst.height = src.height;
            dst.pixelDepth = src.pixelDepth;
            dst.imageDescriptor = src.imageDescriptor;
        }
    }

    /**
     * Palette entry; readTexture writes its channels to output in blue, green, red, alpha order.
     */
    static final class ColorEntry implements Struct, Serializable {
        public byte red;
        public byte green;
        public byte blue;
        public byte alpha;

        static final long serialVersionUID = 2069468546L;

        public ColorEntry() {
        }

        private ColorEntry(ColorEntry _src) {
            red = _src.red;
            green = _src.green;
            blue = _src.blue;
            alpha = _src.alpha;
        }

        @Override
        public final int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(this.red);
            builder.append(this.green);
            builder.append(this.blue);
            builder.append(this.alpha);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof ColorEntry))
                return false;
            ColorEntry other = (ColorEntry) obj;
            if (this.red != other.red)
                return false;
            if (this.green != other.green)
                return false;
            if (this.blue != other.blue)
                return false;
            if (this.alpha != other.alpha)
                return false;
            return true;
        }

        @Override
        public final Object clone() {
            return new ColorEntry(this);
        }

        /**
         * A null source leaves the entry unchanged; any other non-ColorEntry throws
         * ClassCastException from the cast.
         */
        @Override
        public final void copyFrom(Object obj) {
            ColorEntry src = (ColorEntry) obj;
            final ColorEntry dst = this;
            if (src == null)
                return;
            dst.red = src.red;
            dst.green = src.green;
            dst.blue = src.blue;
            dst.alpha = src.alpha;
        }
    }

    /**
     * Buffers the RLE stream in chunks; decodeRle reads header bytes through readByte and reads
     * pixel bytes directly from the public buffer at offsets returned by reserve.
     */
    static final class RleReader implements Struct, Serializable {
        private int position;
        public byte[] buffer;
        private int limit;
        private EndianBinaryReader source;
        static final long serialVersionUID = 160323828L;

        /**
         * Starting position at limit makes the first readByte or reserve fill the buffer before
         * any byte is returned.
         */
        public RleReader(EndianBinaryReader source, int expected) {
            buffer = new byte[expected];
            this.source = source;
            limit = expected;
            position = limit;
        }

        /**
         * Refills the whole buffer from the source each time the previous chunk is used up.
         */
        public final byte readByte() throws IOException {
            if (position >= limit) {
                position = 0;
                source.readBytesInto(buffer);
            }
            byte result = buffer[position];
            position++;
            return result;
        }

        /**
         * Returns a start offset with l contiguous bytes after it. When too few remain, the stream
         * is moved back over the unread bytes and the buffer refilled so the bytes start at 0,
         * e.g. limit 100, position 98, l 3: seek back 2, refill, return 0, position becomes 3.
         * This relies on l not exceeding limit.
         */
        public final int reserve(int l) throws IOException {

            if (position + l > limit) {
                // Rewind the stream over the unread bytes.
                int backward = limit - position;
                source.getStream().seek(-backward, 1);
                position = 0;
                source.readBytesInto(buffer);
            }
            int result = position;
            position += l;
            return result;
        }

        /**
         * Leaves buffer and source null and position and limit at zero.
         */
        public RleReader() {
        }

        /**
         * Shares the buffer array and source with the original, so both readers fill the same
         * bytes.
         */
        private RleReader(RleReader _src) {
            position = _src.position;
            buffer = _src.buffer;
            limit = _src.limit;
            source = _src.source;
        }

        /**
         * Combines all four fields, with the buffer and source appended as object references.
         */
        @Override
        public final int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(this.position);
            builder.append(this.buffer);
            builder.append(this.limit);
            builder.append(this.source);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof RleReader))
                return false;
            RleReader other = (RleReader) obj;
            if (this.position != other.position)
                return false;
            if (!PathUtils.areEqual(this.buffer, other.buffer))
                return false;
            if (this.limit != other.limit)
                return false;
            if (!PathUtils.areEqual(this.source, other.source))
                return false;
            return true;
        }

        @Override
        public final Object clone() {
            return new RleReader(this);
        }

        /**
         * Copies references, so afterwards both readers share one buffer and source.
         */
        @Override
        public final void copyFrom(Object obj) {
            RleReader src = (RleReader) obj;
            final RleReader dst = this;
            if (src == null)
                return;
            dst.position = src.position;
            dst.buffer = src.buffer;
            dst.limit = src.limit;
            dst.source = src.source;
        }
    }

}
