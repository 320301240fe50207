package com.aspose.threed;

import java.io.IOException;

interface CipherTransform {
    /**
     * Both directions take the stream object the buffer belongs to as context.
     */
    byte[] encrypt(byte[] buffer, PdfStream so) throws IOException;

    byte[] decrypt(byte[] buffer, PdfStream so) throws IOException;
}
