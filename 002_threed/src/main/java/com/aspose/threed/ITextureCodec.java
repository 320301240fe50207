package com.aspose.threed;

/**
 * Represents a texture codec.
 */
public interface ITextureCodec {
    /**
     * Decoders and encoders are listed separately from each other.
     */
    ITextureDecoder[] getDecoders();

    ITextureEncoder[] getEncoders();
}
