/*
 * Connects the texture layer to javax.imageio. Decoding reads any image ImageIO understands and
 * redraws it into a 4-byte ABGR buffer, whose bytes are copied straight into an A8B8G8R8
 * TextureData. Encoding runs the other way: there is one encoder per file suffix of each
 * ImageWriterSpi in the default IIORegistry, and each writes through ImageIO under its provider's
 * first format name. The class serves as its own single decoder, while getEncoders builds a new
 * encoder list on every call.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;

/**
 * Texture codec using ImageIO.
 */
public class JavaXImageCodec implements ITextureCodec, ITextureDecoder {
    @Override
    public ITextureDecoder[] getDecoders() {
        return new ITextureDecoder[]{this};
    }

    private final static IIORegistry registry = IIORegistry.getDefaultInstance();

    @Override
    public ITextureEncoder[] getEncoders() {
        // Passing false asks for providers in no particular order. A provider with two suffixes
        // yields two encoders that share its first format name.
        Iterator<ImageWriterSpi> iterator = registry.getServiceProviders(ImageWriterSpi.class, false);
        List<ITextureEncoder> result = new ArrayList<>();
        while (iterator.hasNext()) {
            ImageWriterSpi provider = iterator.next();
            String[] fileExts = provider.getFileSuffixes();
            String imageFormat = provider.getFormatNames()[0];
            for (int i = 0; i < fileExts.length; i++) {
                result.add(new ImageEncoder(fileExts[i], imageFormat));
            }
        }
        return result.toArray(new ITextureEncoder[result.size()]);
    }

    final class ImageEncoder implements ITextureEncoder {
        private String fileExtension;
        private String formatName;

        public ImageEncoder(String fileExt, String formatName) {
            this.fileExtension = fileExt;
            this.formatName = formatName;
        }

        @Override
        public final String getFileExtension() {
            return fileExtension;
        }

        @Override
        public final void encode(TextureData texture, Stream image) throws IOException {
            int width = texture.getWidth();
            int height = texture.getHeight();
            // Create an buffered image with transparency
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
            // Get the pixels of the image
            byte[] dstPixels = ((DataBufferByte) bufferedImage.getRaster().getDataBuffer()).getData();
            // TYPE_4BYTE_ABGR stores each pixel as A, B, G, R bytes, the same layout as A8B8G8R8,
            // so a plain copy needs no reordering. The copy length is the raster size, width ×
            // height × 4 bytes.
            try (PixelMapping pixelMap = texture.mapPixels(PixelMapMode.READ_ONLY, PixelFormat.A8B8G8R8)) {
                byte[] buffer = pixelMap.getData();
                System.arraycopy(buffer, 0, dstPixels, 0, dstPixels.length);
            }

            // Write the image
            OutputStream stream = image.getOutputStream();
            // ImageIO.write returns false, rather than throwing, when no writer accepts this image
            // for formatName.
            if (!ImageIO.write(bufferedImage, formatName, stream)) {
                // Writers without alpha support (JPEG, BMP) refuse ABGR images; give them the colours only.
                BufferedImage rgbImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                rgbImage.createGraphics().drawImage(bufferedImage, 0, 0, null);
                ImageIO.write(rgbImage, formatName, stream);
            }
        }
    }

    @Override
    public TextureData decode(Stream image, boolean reverseY) throws IOException {
        // We want to load the pixels of the source file in an A8B8G8R8 colour space
        BufferedImage originalImage = ImageIO.read(image.getInputStream());
        // ImageIO.read returns null when no registered reader recognises the stream; that case
        // becomes an IOException here.
        if (originalImage == null)
            throw new IOException("Unsupported or unreadable image format");
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        // Converting to ABGR
        BufferedImage argbImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g2d = argbImage.createGraphics();
        g2d.drawImage(originalImage, 0, 0, null);
        // Disposing releases the graphics context once the redraw is done.
        g2d.dispose();
        // Get the pixels in A8B8G8R8
        TextureData texture = new TextureData(originalImage.getWidth(), originalImage.getHeight(), PixelFormat.A8B8G8R8);
        byte[] pixels = ((DataBufferByte) argbImage.getRaster().getDataBuffer()).getData();
        try (PixelMapping mapping = texture.mapPixels(PixelMapMode.WRITE_ONLY, PixelFormat.A8B8G8R8)) {
            // All width × height × 4 bytes of the ABGR raster are copied into the write-only
            // mapping, which try-with-resources then closes.
            System.arraycopy(pixels, 0, mapping.getData(), 0, pixels.length);
        }
        return texture;
    }
}
