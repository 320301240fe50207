package com.aspose.threed;

/**
 * Both directions return the same array unchanged and ignore the stream.
 */
final class IdentityCodec implements CipherTransform {

    @Override
    public final byte[] encrypt(byte[] data, PdfStream stream) {
        return data;
    }

    @Override
    public final byte[] decrypt(byte[] data, PdfStream stream) {
        return data;
    }
}
