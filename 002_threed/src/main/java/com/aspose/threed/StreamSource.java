/*
 * Represents a PDF stream whose bytes come from a seekable Stream. It is written Flate-encoded
 * under a copy of its dictionary, and closing it closes the underlying stream.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;

final class StreamSource extends PdfStream implements Closeable {
    private Stream stream;

    public StreamSource(PdfDocumentReader doc, Stream stream) throws IOException {
        super(doc);
        this.stream = stream;
        // Seeking 0 from origin 2, the end, returns the stream's size, which becomes the initial
        // length.
        this.length = stream.seek(0L, 2);
    }

    @Override
    public final byte[] getData() throws IOException {
        // The length is measured again on each call; the stream is then rewound to 0 and read with
        // one call.
        long length = stream.seek(0L, 2);
        byte[] buffer = new byte[(int) length];
        stream.seek(0L, 0);
        stream.read(buffer, 0, (int) length);
        return buffer;
    }

    @Override
    public final byte[] encode(PdfDictionary[] output) throws IOException {
        byte[] data = this.getData();
        PdfName filter = PdfName.flateDecode;

        PdfStreamFilter transformer = null;
        PdfStreamFilter[] _transformer = new PdfStreamFilter[1];
        output[0] = this.dictionary.copy();
        output[0].putEntry(PdfName.filterKey, filter);
        byte[] result = data;
        if (FileExtensions.tryGet(PdfDocumentReader.filterDecoders, filter, _transformer)) {
            transformer = _transformer[0];
            result = transformer.encode(data, this);
        }
        // Length is set from the encoded result, so it matches the bytes returned rather than the
        // source size.
        output[0].putEntry(PdfName.lengthKey, result.length);
        return result;
    }

    @Override
    public final void close() throws IOException {
        this.stream.close();
    }
}
