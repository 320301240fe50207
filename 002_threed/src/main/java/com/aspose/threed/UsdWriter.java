/*
 * Contract for writing a crate container's layer to a stream and for interning tokens.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

interface UsdWriter
{
    void writeLayer(Stream stream, CrateContainer container) throws IOException;

    Object internToken(String token);
}
