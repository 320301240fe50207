/*
 * Pass-through filter that returns the given array unchanged in both directions, with no copy.
 */
package com.aspose.threed;

final class IdentityCodec implements PdfStreamFilter {

    @Override
    public final byte[] decode(byte[] data, PdfStream stream) {
        return data;
    }

    @Override
    public final byte[] encode(byte[] data, PdfStream stream) {
        return data;
    }
}
