package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

/**
 * Represents a texture file decoder.
 */
public interface ITextureDecoder {
    /**
     * Decode texture
     *
     * @param stream      The data stream.
     * @param flipTexture Whether to vertically flip the decoded texture
     * @return The decoded texture.
     */
    TextureData decode(Stream stream, boolean flipTexture) throws IOException;
}
