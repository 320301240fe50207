/*
 * Contract for producing a FileFormat from a format hint and a ZipReader.
 */
package com.aspose.threed;

import java.io.IOException;

interface FormatLoader {
    FileFormat load(String formatHint, ZipReader reader) throws IOException;
}
