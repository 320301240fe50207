/*
 * Holds an uncompressed image as a byte array of rows that start stride bytes apart, along with
 * its width, height, bytes per pixel and pixel format. The public constructor derives bytes per
 * pixel from the format and sizes the buffer, while loading and saving go through TextureCodec,
 * with file paths wrapped in FileStream. Format conversion, in place through transformPixelFormat
 * or into a separate buffer through mapPixels, works only for the formats getLayout knows, and
 * both paths reorder channels through convertPixels. Conversion and flipping replace the data
 * array rather than editing it.
 */
package com.aspose.threed;

import java.io.IOException;

import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.Stream;

/**
 * Represents texture data, which is a common format to pass the image data among different components.
 */
public class TextureData extends A3DObject
{
    /**
     * Pixel bytes, row after row; a pixel at (x, y) begins at y * stride + x * bytesPerPixel, the
     * same formula mapPixels uses for a region's start.
     */
    byte[] data;

    public byte[] getData()
    {
        return this.data;
    }

    int width;

    public int getWidth()
    {
        return this.width;
    }

    int height;

    public int getHeight()
    {
        return this.height;
    }

    /**
     * Bytes per row; the package constructor takes it as given, while the public constructor and
     * transformPixelFormat set it to exactly width * bytesPerPixel.
     */
    int stride;

    public int getStride()
    {
        return this.stride;
    }

    int bytesPerPixel;

    /**
     * Get bytes per pixel
     */
    public int getBytesPerPixel()
    {
        return this.bytesPerPixel;
    }

    PixelFormat pixelFormat;

    /**
     * Get the pixel format of current texture.
     */
    public PixelFormat getPixelFormat()
    {
        return this.pixelFormat;
    }

    /**
     * Initialize the texture data with specified parameters.
     */
    TextureData(int width, int height, int stride, int bytesPerPixel, PixelFormat pixelFormat)
    {
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.bytesPerPixel = bytesPerPixel;
        this.pixelFormat = pixelFormat;
        // The buffer is sized from the caller's stride rather than from width, so any row padding
        // the caller chose is kept.
        this.data = new byte[this.stride * this.height];
    }

    /**
     * Construct the texture data with specified width, height and format.
     */
    public TextureData(int width, int height, PixelFormat pixelFormat)
    {
        this.width = width;
        this.height = height;
        this.pixelFormat = pixelFormat;
        // Only the format decides the byte size; for example FLOAT16_RGBA gives 4 * 2 = 8, so a
        // 10-pixel-wide texture gets stride 80.
        switch (pixelFormat)
        {
            // 1 channel, 1 byte
            case A8:
            case L8:
            case R8:
            case G8:
            case B8:
                this.bytesPerPixel = 1;
                break;
            // 3 channels, 3 bytes
            case R8G8B8:
            case B8G8R8:
                this.bytesPerPixel = 3;
                break;
            // 4 channels, 4 bytes
            case A8R8G8B8:
            case A8B8G8R8:
            case B8G8R8A8:
            case R8G8B8A8:
            case X8B8G8R8:
            case X8R8G8B8:
                this.bytesPerPixel = 4;
                break;
            // 2 channels, 4 bytes
            case FLOAT16_GR:
                this.bytesPerPixel = 4;
                break;
            // 1 channel, 2 bytes
            case FLOAT16_R:
                this.bytesPerPixel = 2;
                break;
            // 3 channels, 6 bytes
            case FLOAT16_RGB:
                this.bytesPerPixel = 6;
                break;
            // 4 channels, 8 bytes
            case FLOAT16_RGBA:
                this.bytesPerPixel = 4 * 2;
                break;
            // 2 channels, 8 bytes
            case FLOAT32_GR:
                this.bytesPerPixel = 8;
                break;
            // 1 channel, 4 bytes
            case FLOAT32_R:
                this.bytesPerPixel = 4;
                break;
            // 3 channels, 12 bytes
            case FLOAT32_RGB:
                this.bytesPerPixel = 12;
                break;
            // 4 channels, 16 bytes
            case FLOAT32_RGBA:
                this.bytesPerPixel = 4 * 4;
                break;
            case A1R5G5B5:
                this.bytesPerPixel = 2;
                break;
            case A2B10G10R10:
            case A2R10G10B10:
                this.bytesPerPixel = 4;
                break;
            case A4L4:
                this.bytesPerPixel = 1;
                break;
            case A4R4G4B4:
                this.bytesPerPixel = 2;
                break;
            case B5G6R5:
                this.bytesPerPixel = 2;
                break;
            case L16:
                this.bytesPerPixel = 2;
                break;
            case R32G32B32A32_UINT:
                this.bytesPerPixel = 16;
                break;
            case R32G32_UINT:
                this.bytesPerPixel = 8;
                break;
            case R32_UINT:
                this.bytesPerPixel = 4;
                break;
            case R3G3B2:
                this.bytesPerPixel = 1;
                break;
            case R5G6B5:
                this.bytesPerPixel = 2;
                break;
            case SHORT_GR:
                this.bytesPerPixel = 4;
                break;
            case SHORT_RGB:
                this.bytesPerPixel = 6;
                break;
            case SHORT_RGBA:
                this.bytesPerPixel = 8;
                break;
            // An unlisted format ends construction here, before stride or data is set.
            default:
                throw new UnsupportedOperationException("Unsupported pixel format");
        }
        // Rows are packed without padding: width 4 in R8G8B8 gives stride 12 and a 12 * height
        // byte buffer.
        this.stride = this.bytesPerPixel * this.width;
        this.data = new byte[this.stride * this.height];
    }

    /**
     * Leaves data null and every size zero.
     */
    public TextureData()
    {

    }

    /**
     * Returns one channel id per byte of a pixel, in byte order, so the array length is the
     * pixel's byte count; formats without a table yield null, which mapPixels and
     * transformPixelFormat turn into UnsupportedOperationException.
     */
    static byte[] getLayout(PixelFormat pixelFormat)
    {
        switch (pixelFormat)
        {
            case A8:
                return LAYOUT_A8;
            case L8:
                return LAYOUT_L8;
            case R8:
                return LAYOUT_R8;
            case G8:
                return LAYOUT_G8;
            case B8:
                return LAYOUT_B8;
            case R8G8B8:
                return LAYOUT_R8G8B8;
            case B8G8R8:
                return LAYOUT_B8G8R8;
            case A8R8G8B8:
                return LAYOUT_A8R8G8B8;
            case A8B8G8R8:
                return LAYOUT_A8B8G8R8;
            case B8G8R8A8:
                return LAYOUT_B8G8R8A8;
            case R8G8B8A8:
                return LAYOUT_R8G8B8A8;
            case X8B8G8R8:
                return LAYOUT_X8B8G8R8;
            case X8R8G8B8:
                return LAYOUT_X8R8G8B8;
            default:
                break;
        }
        return null;
    }

    /**
     * getLayout returns these shared arrays as they are, so writing into one would change every
     * later conversion; equal ids in two tables name the same channel, which is how convertPixels
     * matches bytes up.
     */
    private final static byte[] LAYOUT_A8 = {2};
    private final static byte[] LAYOUT_L8 = {1};
    private final static byte[] LAYOUT_R8 = {3};
    private final static byte[] LAYOUT_G8 = {4};
    private final static byte[] LAYOUT_B8 = {5};
    private final static byte[] LAYOUT_R8G8B8 = {3, 4, 5};
    private final static byte[] LAYOUT_B8G8R8 = {5, 4, 3};
    private final static byte[] LAYOUT_A8R8G8B8 = {2, 3, 4, 5};
    private final static byte[] LAYOUT_A8B8G8R8 = {2, 5, 4, 3};
    private final static byte[] LAYOUT_B8G8R8A8 = {5, 4, 3, 2};
    private final static byte[] LAYOUT_R8G8B8A8 = {3, 4, 5, 2};
    private final static byte[] LAYOUT_X8B8G8R8 = {6, 5, 4, 3};
    private final static byte[] LAYOUT_X8R8G8B8 = {6, 3, 4, 5};

    /**
     * Load the texture data from a stream.
     */
    public static TextureData fromStream(Stream stream)
    {
        return TextureCodec.decode(stream, true);
    }

    /**
     * Load the texture data from filesystem
     */
    public static TextureData fromFile(String filename) throws IOException
    {
        // The try-with-resources in loadFromFile closes the file stream even when decoding throws.
        return loadFromFile(filename, true);
    }

    private static TextureData loadFromFile(String filename, boolean ensureAlphaChannel) throws IOException
    {
        try (Stream fs = new FileStream(filename, 1, 1))
        {
            return TextureCodec.decode(fs, true);
        }
    }

    /**
     * Write texture data to the specific stream.
     */
    public void save(Stream stream, String extension)
    {
        // The extension selects the encoder inside TextureCodec.
        TextureCodec.encode(this, stream, extension);
    }

    /**
     * Save the texture to file filesystem, the output format will be inferred from the filename.
     */
    public void save(String filename) throws IOException
    {
        String ext = PathUtils.getExtension(filename);
        // A name without an extension cannot select an encoder, so it fails with
        // IllegalStateException before any file is opened.
        if (ext == null || ext.length() == 0)
        {
            throw new IllegalStateException();
        }
        // substring(1) drops the first character of the extension returned by PathUtils before it
        // is used as the format name.
        save(filename, ext.substring(1));
    }

    /**
     * Save the texture data to filesystem with specific output format.
     */
    public void save(String filename, String extension) throws IOException
    {
        try (Stream fs = new FileStream(filename, 0))
        {
            save(fs, extension);
        }
    }

    /**
     * Row i moves to row height - 1 - i, so with height 3 rows 0 and 2 swap and row 1 stays; whole
     * rows of stride bytes move, padding included. The result goes into a new array that then
     * replaces data.
     */
    final void flipVertically()
    {
        byte[] input = this.data;
        int stride = this.stride;
        int height = this.height;
        byte[] output = new byte[input.length];
        int src = 0;
        int dest = 0;
        for (int i = 0; i < height; i++)
        {
            src = i * stride;
            dest = (height - i - 1) * stride;
            System.arraycopy(input, src, output, dest, stride);
        }
        this.data = output;
    }

    /**
     * Always throws UnsupportedOperationException and never returns.
     */
    static void unsupported()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Map pixels to the writable memory region.
     */
    public PixelMapping mapPixels(PixelMapMode mapMode)
    {
        // Keeps the texture's own format, so the mapped bytes have its byte order.
        return mapPixels(mapMode, getPixelFormat());
    }

    /**
     * Map pixels to the memory with user specified pixel format
     */
    public PixelMapping mapPixels(PixelMapMode mapMode, PixelFormat pixelFormat)
    {
        // Maps the whole texture, from (0, 0) across width by height.
        return mapPixels(new Rect(0, 0, getWidth(), getHeight()), mapMode, pixelFormat);
    }

    /**
     * Map pixels with specified region
     */
    public PixelMapping mapPixels(Rect rect, PixelMapMode mapMode, PixelFormat pixelFormat)
    {
        // Both layouts are looked up before anything is allocated, so an unsupported format fails
        // without side effects.
        byte[] from = getLayout(getPixelFormat());
        byte[] to = getLayout(pixelFormat);
        if (from == null)
        {
            throw new UnsupportedOperationException("Unsupported source pixel layout to map");
        }

        if (to == null)
        {
            throw new UnsupportedOperationException("Unsupported destination pixel layout to map");
        }

        // The mapped buffer is packed in the destination layout: a 5 by 2 region mapped to a
        // 4-byte layout gets stride 20 and 40 bytes.
        int stride = to.length * rect.getWidth();
        byte[] memory = new byte[stride * rect.getHeight()];
        // copy the pixels only when mapMode is READ_ONLY or READ_WRITE
        if (mapMode == PixelMapMode.READ_ONLY || mapMode == PixelMapMode.READ_WRITE)
        {
            // In other modes the buffer stays zero-filled. Equal size and format allow one bulk
            // copy of the whole data array in place of per-channel conversion.
            if (memory.length == this.data.length && this.getPixelFormat() == pixelFormat)
            {
                System.arraycopy(this.data, 0, memory, 0, memory.length);
            }
            else
            {
                // Byte offset of the region's top-left pixel in the source: with stride 12, 3
                // bytes per pixel and the region at x 2, y 1, it is 12 + 6 = 18.
                int offset = this.stride * rect.getY() + rect.getX() * this.bytesPerPixel;
                convertPixels(from, this.data, offset, this.stride, to, memory, 0, stride, rect.getWidth(), rect.getHeight());
            }
        }
        return new PixelMapping(this, rect, pixelFormat, stride, memory, mapMode);
    }

    /**
     * Transform current pixel format to another format.
     */
    public void transformPixelFormat(PixelFormat pixelFormat)
    {
        // Returning early leaves the existing buffer and stride untouched when no conversion is
        // needed.
        if (pixelFormat == getPixelFormat())
        {
            return;
        }

        byte[] from;
        if ((from = getLayout(getPixelFormat())) == null)
        {
            throw new UnsupportedOperationException("Unsupported source pixel format");
        }

        byte[] to;
        if ((to = getLayout(pixelFormat)) == null)
        {
            throw new UnsupportedOperationException("Unsupported destination pixel format");
        }

        int fromStride = this.stride;
        // The new stride packs rows tightly, so padding in the old stride is dropped.
        int toStride = to.length * getWidth();
        byte[] converted = new byte[toStride * getHeight()];
        convertPixels(from, this.data, 0, fromStride, to, converted, 0, toStride, getWidth(), getHeight());
        // The fields change only after convertPixels has read the old data and stride, and data,
        // stride, bytesPerPixel and pixelFormat change together so they stay consistent.
        this.data = converted;
        this.stride = toStride;
        this.bytesPerPixel = to.length;
        this.pixelFormat = pixelFormat;
    }

    // Copies pixels channel by channel from the source layout into the destination layout
    static void convertPixels(byte[] from, byte[] src, int srcOffset, int srcStride, byte[] to, byte[] dst, int dstOffset, int dstStride, int width, int height)
    {
        // Each source pixel's bytes are stored in lookup under their channel ids, then read back
        // in the destination order. Example: from {3, 4, 5} to {5, 4, 3}, source bytes a, b, c set
        // lookup[3], lookup[4], lookup[5] to a, b, c, and the output is c, b, a.
        int srcIndex = 0;
        int dstIndex = 0;

        // build the lookup table indexed by channel; channels missing in the source stay 0, alpha (2) defaults to opaque
        byte[] lookup = new byte[10];
        lookup[2] = (byte) 255; // 100% opaque

        // lookup is reused for every pixel, and each source pixel writes the same ids, so ids
        // absent from the source keep their defaults throughout; an id of 10 or more would overrun
        // the array.
        for (int h = 0; h < height; h++)
        {
            // Row starts are recomputed from each stride, so source bytes past width * from.length
            // in a row are skipped.
            srcIndex = srcOffset + h * srcStride;
            dstIndex = dstOffset + h * dstStride;

            for (int i = 0; i < width; i++)
            {
                for (int j = 0; j < from.length; j++)
                {
                    // 0xFF & turns the signed byte into a non-negative index.
                    lookup[0xFF & from[j]] = src[srcIndex++];
                }

                for (int k = 0; k < to.length; k++)
                {
                    dst[dstIndex++] = lookup[0xFF & to[k]];
                }
            }
        }
    }


}
