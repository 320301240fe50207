/*
 * Mutable decoding state: version starts at 1, maxBits at 15 and bitPos at 0.
 */
package com.aspose.threed;

final class ParseContext {
    int version = 1;
    int maxBits = 15;
    int bitPos = 0;
    String[] names;
    byte[] data;
    TextureDefinition tree;
    int count;
}
