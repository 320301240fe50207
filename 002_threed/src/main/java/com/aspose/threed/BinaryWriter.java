package com.aspose.threed;

import com.aspose.threed.utils.Stream;

/** The little-endian stream writer under the name some callers use; see StreamDataOutput. */
final class BinaryWriter extends StreamDataOutput {
    public BinaryWriter(Stream stream) {
        super(stream);
    }
}
