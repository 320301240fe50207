package com.aspose.threed;

import java.io.Closeable;

/**
 * Represents the mapped pixels.
 */
public class PixelMapping implements Closeable {
    /**
     * The texture that close() writes the mapped bytes back into.
     */
    private TextureData owner;
    /**
     * Constructs a new PixelMapping instance.
     * @param textureData
     * @param bounds
     * @param format
     * @param stride
     * @param data
     * @param mapMode
     */
    PixelMapping(TextureData textureData, Rect bounds, PixelFormat format, int stride, byte[] data, PixelMapMode mapMode) {
        this.owner = textureData;
        this.bounds.copyFrom(bounds);
        // Width and height are taken from bounds once, when the mapping is created.
        this.width = bounds.getWidth();
        this.height = bounds.getHeight();
        this.format = format;
        this.stride = stride;
        this.data = data;
        this.mapMode = mapMode;
    }
    private int stride;
    private int height;
    private int width;
    private byte[] data;
    /**
     * Gets the stride of this mapping pixels, in bytes.
     * @return
     */
    public int getStride() {
        return stride;
    }
    /**
     * Gets the height of this mapping pixels.
     * @return
     */
    public int getHeight() {
        return height;
    }
    /**
     * Gets the width of this mapping pixels.
     * @return
     */
    public int getWidth() {
        return width;
    }
    /**
     * Gets the bytes of the mapped pixel.
     * @return
     */
    public byte[] getData() {
        return data;
    }
    Rect bounds = new Rect();

    @Override
    public void close() {
        TextureData textureData = owner;
        // Only WRITE_ONLY and READ_WRITE copy bytes back; closing a READ_ONLY mapping leaves the
        // texture as it is.
        if (this.mapMode == PixelMapMode.WRITE_ONLY || this.mapMode == PixelMapMode.READ_WRITE) {
            // write back to the texture
            byte[] sourceLayout = TextureData.getLayout(textureData.getPixelFormat());
            byte[] destLayout = TextureData.getLayout(this.format);
            Rect targetRect = this.bounds.clone();
            // The texture offset is Y rows of stride plus X pixels, e.g. stride 1024, 4 bytes per
            // pixel, X 10, Y 2 gives 2*1024 + 10*4 = 2088.
            TextureData.convertPixels(destLayout, this.getData(), 0,
                    this.stride,
                    sourceLayout,
                    textureData.data,
                    targetRect.getY() * textureData.stride + targetRect.getX() * textureData.bytesPerPixel,
                    textureData.stride,
                    targetRect.getWidth(),
                    targetRect.getHeight()
            );
        }
    }
    PixelFormat format;

    /**
     * The mode to access the pixels.
     */
    PixelMapMode mapMode;
}
