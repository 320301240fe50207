package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import org.junit.jupiter.api.Test;

/** Textures decoded through the public API. */
class TextureTest {
    @Test
    void tga8And16BitDecode() {
        // 3 x 1: colour map (red, blue) with indices 0, 0, 1; greys 10, 128, 250; A1R5G5B5 0x7C00, 0x03E0, 0x001F;
        // RLE A1R5G5B5 run of two 0x7C00 and one raw 0x001F; colour map from entry 1 (red, blue) with indices 1, 1, 2
        byte[][] files = {
            {0, 1, 1, 0, 0, 2, 0, 24, 0, 0, 0, 0, 3, 0, 1, 0, 8, 0, 0, 0, -1, -1, 0, 0, 0, 0, 1},
            {0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 0, 8, 0, 10, -128, -6},
            {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 0, 16, 0, 0, 124, -32, 3, 31, 0},
            {0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 0, 16, 0, -127, 0, 124, 0, 31, 0},
            {0, 1, 1, 1, 0, 2, 0, 24, 0, 0, 0, 0, 3, 0, 1, 0, 8, 0, 0, 0, -1, -1, 0, 0, 1, 1, 2}};
        byte[][] expected = {
            {-1, 0, 0, -1, 0, 0, 0, 0, -1},
            {10, 10, 10, -128, -128, -128, -6, -6, -6},
            {-1, 0, 0, 0, -1, 0, 0, 0, -1},
            {-1, 0, 0, -1, 0, 0, 0, 0, -1},
            {-1, 0, 0, -1, 0, 0, 0, 0, -1}};
        for (int i = 0; i < files.length; i++) {
            TextureData texture = TextureData.fromStream(new MemoryStream(files[i]));
            assertNotNull(texture, "type " + files[i][2]);
            byte[] rgb = texture.mapPixels(PixelMapMode.READ_ONLY, PixelFormat.R8G8B8).getData();
            assertArrayEquals(expected[i], rgb, "type " + files[i][2] + ", " + files[i][16] + " bits");
        }
    }

    @Test
    void tga16BitPaletteIsOpaque() {
        // 1 x 1, colour map of one 16-bit entry 0x7C00 (red), index 0
        byte[] file = {0, 1, 1, 0, 0, 1, 0, 16, 0, 0, 0, 0, 1, 0, 1, 0, 8, 0, 0, 124, 0};
        TextureData texture = TextureData.fromStream(new MemoryStream(file));
        assertArrayEquals(new byte[]{-1, 0, 0, -1}, texture.mapPixels(PixelMapMode.READ_ONLY, PixelFormat.R8G8B8A8).getData());
    }

    @Test
    void rowsKeepTheirOwnStride() {
        // 24-bit 1 x 2, stored bottom-up (blue row, then red row); decoded rows are padded to 4 bytes
        TextureData tga = TextureData.fromStream(new MemoryStream(
                new byte[]{0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0, 24, 0, -1, 0, 0, 0, 0, -1}));
        tga.transformPixelFormat(PixelFormat.R8G8B8);
        assertArrayEquals(new byte[]{-1, 0, 0, 0, 0, -1}, tga.getData());

        // writing the right column of a 2 x 2 texture through a 1-pixel-wide mapping
        TextureData texture = new TextureData(2, 2, PixelFormat.R8G8B8);
        try (PixelMapping map = texture.mapPixels(new Rect(1, 0, 1, 2), PixelMapMode.WRITE_ONLY, PixelFormat.R8G8B8)) {
            System.arraycopy(new byte[]{1, 2, 3, 4, 5, 6}, 0, map.getData(), 0, 6);
        }
        assertArrayEquals(new byte[]{0, 0, 0, 1, 2, 3, 0, 0, 0, 4, 5, 6}, texture.getData());
    }
}
