package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class describes a raw structure array.
 */
public abstract class Structs {
    /**
     * Get the element count of this Struct array.
     *
     * @return The element count of this Struct array.
     */
    public final int length() {
        // The element count is whatever structSize() reports. Both methods are final.
        return this.structSize();
    }

    /**
     * Get the structure size for this Struct array.
     *
     * @return The structure size for this Struct array.
     */
    public final int structSize() {
        return 0;
    }

    /**
     * Convert the Struct array to string.
     *
     * @return The string text format for Struct array.
     */
    @Override
    public String toString() {
        // For example, "0 structs" when the count is 0.
        return String.format("%d structs", this.length());
    }

    /**
     * Write the struct array to the stream.
     *
     * @param stream the target stream
     */
    public void writeTo(Stream stream) throws IOException {

    }

    public void writeTo(OutputStream stream) throws IOException {
    }
}
