/*
 * Decodes and encodes a PDF stream's bytes, given its stream object.
 */
package com.aspose.threed;

import java.io.IOException;

interface PdfStreamFilter {
    byte[] decode(byte[] buffer, PdfStream so) throws IOException;

    byte[] encode(byte[] buffer, PdfStream so) throws IOException;
}
