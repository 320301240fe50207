package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

/**
 * Represents a texture file encoder.
 */
public interface ITextureEncoder {
    /**
     * @return The file extension this encoder writes, without the dot, such as "png".
     */
    String getFileExtension();

    /**
     * Encode texture
     *
     * @param texture The texture to write.
     * @param stream  The stream to write to.
     */
    void encode(TextureData texture, Stream stream) throws IOException;
}
