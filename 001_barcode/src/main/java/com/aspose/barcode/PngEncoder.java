/*
 * Writes an AWT Image as a one-bit indexed PNG. writeBitmap grabs RGB pixels and packs each pixel
 * into one bit according to which of two colours it is nearer. writePng then prefixes each row
 * with a filter byte, builds a two-entry palette of background and foreground, and emits
 * signature, IHDR, PLTE, tRNS, IDAT and IEND in that order. Each chunk goes through writeChunk,
 * which frames it with length, type and CRC-32.
 */
package com.aspose.barcode;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class PngEncoder {
    public final static byte[] PNG_SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
    public final static byte[] IHDR_TYPE = {73, 72, 68, 82};
    public final static byte[] PLTE_TYPE = {80, 76, 84, 69};
    public final static byte[] TRNS_TYPE = {116, 82, 78, 83};
    public final static byte[] IDAT_TYPE = {73, 68, 65, 84};
    public final static byte[] IEND_TYPE = {73, 69, 78, 68};
    public static byte[] bkgdType;

    static {
        byte[] bkgdChunkType = {98, 75, 71, 68};
    }

    public PngEncoder() {
    }

    public void writeBitmap(Image image, Color background, Color foreground, OutputStream out) throws Exception {
        int width = image.getWidth(null);
        int height = image.getHeight(null);

        // The true flag asks PixelGrabber for default RGB ints. A failed grab is turned into an
        // exception before any pixels are read.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, true);

        if (!grabber.grabPixels()) throw new Exception("grabPixels failed");
        int[] pixels = (int[]) grabber.getPixels();

        // convert to bitmap
        byte pngData[] = null;
        int off = 0;
        int pixOff = 0;
        // Rounds up to whole bytes: a width of 10 needs 2 bytes per row, and the second byte
        // carries 2 pixels in its top bits with the other 6 bits left 0.
        int bytesPerRow = (width + 7) / 8;
        pngData = new byte[bytesPerRow * height];
        off = 0;
        pixOff = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerRow; x++) {
                // Math.min limits the last byte of a row to the pixels that remain, so packBits
                // never reads into the next row.
                pngData[x + off] = packBits(pixels, pixOff + x * 8, Math.min(8, width - x * 8),
                        background.getRGB(), foreground.getRGB());
            }
            // The output advances by packed bytes and the pixel index by width, because the
            // grabbed array holds one int per pixel, row after row.
            off += bytesPerRow;
            pixOff += width;
        }

        writePng(pngData, width, height,
                new RgbColor(background), new RgbColor(foreground), out);
    }

    private static byte packBits(int[] pixels, int offset, int maxBits, int rgb0, int rgb1) {
        int result = 0;
        for (int i = 0; i < maxBits; i++) {
            // Alpha is ignored. A pixel nearer the colour of palette entry 1 than that of entry 0
            // sets the bit, most significant bit first; a tie selects entry 0.
            result |= (distance(pixels[i + offset], rgb1) < distance(pixels[i + offset], rgb0)) ? (0x01 << (8 - 1 - i)) : 0;
        }
        return (byte) result;
    }

    /**
     * Sums the absolute differences of the red, green and blue channels, giving 0 to 765. Gray
     * 0x808080 scores 384 against black and 381 against white, so it maps to whichever palette
     * entry holds white.
     */
    private static int distance(int rgb, int other) {
        return Math.abs((rgb >> 16 & 0xff) - (other >> 16 & 0xff)) + Math.abs((rgb >> 8 & 0xff) - (other >> 8 & 0xff))
                + Math.abs((rgb & 0xff) - (other & 0xff));
    }

    private void writePng(byte[] pngData,
                          int width, int height, RgbColor bgColor, RgbColor fgColor,
                          OutputStream out) throws Exception {
        int w = width;
        int h = height;
        int bytesPerRow = (w + 7) / 8;
        // Each row gains a leading filter byte 0, meaning no filter, as PNG scanlines require;
        // hence the extra 1 per row.
        byte[] inflated = new byte[(1 + bytesPerRow) * h];
        int in = 0;
        int off = 0;
        for (int y = 0; y < h; y++) {
            inflated[off++] = 0;
            System.arraycopy(pngData, in, inflated, off, bytesPerRow);
            off += bytesPerRow;
            in += bytesPerRow;
        }
        // Entry 0 is the background and entry 1 the foreground, matching the bit values packBits
        // produces.
        byte pal[] = new byte[3 * 2];
        pal[0] = (byte) bgColor.getRed();
        pal[1] = (byte) bgColor.getGreen();
        pal[2] = (byte) bgColor.getBlue();
        pal[3] = (byte) fgColor.getRed();
        pal[4] = (byte) fgColor.getGreen();
        pal[5] = (byte) fgColor.getBlue();

        // PNG signature
        writeSignature(out);

        // IHDR
        writeIhdr(out, w, h, 1, 3, 0, 0, 0);

        // PLTE
        writePlte(out, pal, pal.length);


        // TRNS
        byte[] transparency = new byte[2];
        // The tRNS chunk holds one alpha byte per palette entry, in palette order.
        transparency[0] = (byte) 0xff;
        transparency[1] = (byte) 0x00;
        writeTrns(out, transparency, transparency.length);

        // IDAT
        writeIdat(out, inflated, inflated.length);

        // IEND
        writeIend(out);
    }

    private static void writeSignature(OutputStream out) throws IOException {
        out.write(PNG_SIGNATURE, 0, PNG_SIGNATURE.length);
    }

    /**
     * Fills the 13-byte IHDR body: big-endian width and height, then one byte each for bit depth,
     * colour type, compression, filter and interlace method.
     */
    private void writeIhdr(OutputStream out, int width, int height, int bitDepth, int colorType
            , int compressionMethod, int filterMethod, int interlaceMethod) throws IOException {
        byte[] ihdr = new byte[13];
        putInt(width, ihdr, 0);
        putInt(height, ihdr, 4);
        ihdr[8] = (byte) bitDepth;
        ihdr[9] = (byte) colorType;
        ihdr[10] = (byte) compressionMethod;
        ihdr[11] = (byte) filterMethod;
        ihdr[12] = (byte) interlaceMethod;
        writeChunk(out, IHDR_TYPE, ihdr, ihdr.length);
    }

    /**
     * Stores the value big-endian, the byte order PNG uses for lengths, sizes and CRCs.
     */
    private static void putInt(int value, byte[] dst, int offset) {
        dst[offset] = (byte) ((value >> 24) & 0xff);
        dst[offset + 1] = (byte) ((value >> 16) & 0xff);
        dst[offset + 2] = (byte) ((value >> 8) & 0xff);
        dst[offset + 3] = (byte) ((value) & 0xff);
    }

    private void writePlte(OutputStream out, byte[] pal, int palLen) throws IOException {
        writeChunk(out, PLTE_TYPE, pal, palLen);
    }

    private void writeTrns(OutputStream out, byte[] transparency, int len) throws IOException {
        writeChunk(out, TRNS_TYPE, transparency, len);
    }


    private void writeIdat(OutputStream out, byte[] inflated, int inflatedLen) throws IOException {
        // A single deflate call follows finish(), so the buffer is sized above the input to hold
        // the whole zlib stream. For example, 1000 input bytes get 1000 + 1 + 12 = 1013.
        byte[] deflated = new byte[inflatedLen + (inflatedLen + 999) / 1000 + 12];
        Deflater deflater = new Deflater();

        deflater.setInput(inflated, 0, inflatedLen);
        deflater.finish();
        int deflatedLen = deflater.deflate(deflated, 0, deflated.length);
        // Releases the deflater's native memory once the output is taken.
        deflater.end();


        writeChunk(out, IDAT_TYPE, deflated, deflatedLen);

    }

    private void writeIend(OutputStream out) throws IOException {
        writeChunk(out, IEND_TYPE, null, 0);
    }


    /**
     * The CRC covers the chunk type and data but not the length field.
     */
    private void writeChunk(OutputStream out, byte[] type, byte[] data, int len) throws IOException {
        writeInt(out, len);
        writeBytes(out, type, 4);
        CRC32 crc = new CRC32();
        crc.update(type, 0, 4);

        // IEND passes null data with length 0; this check keeps that array from being touched.
        if (len != 0) {
            writeBytes(out, data, len);
            crc.update(data, 0, len);
        }

        // The long CRC is cast to int, keeping its low 32 bits, which are then written big-endian.
        writeInt(out, (int) crc.getValue());
    }

    private static void writeBytes(OutputStream out, byte[] data, int len) throws IOException {
        out.write(data, 0, len);
    }

    private void writeInt(OutputStream out, int value) throws IOException {
        byte[] d = new byte[4];
        putInt(value, d, 0);
        out.write(d, 0, d.length);
    }

    private static boolean alwaysTrue() {
        return true;
    }


}
