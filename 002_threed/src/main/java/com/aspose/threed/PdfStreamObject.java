/*
 * getData reads the raw bytes through encode, which seeks to the data in the document's stream,
 * reads length bytes and decrypts them. The bytes then pass through each named filter in turn,
 * looked up in the reader's shared decoder table.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Stream whose data stays in the file. length holds the data length and dataOffset the file position
 * where the data starts; bytes are read on demand.
 */
final class PdfStreamObject extends PdfStream
{
    private long dataOffset;

    public PdfStreamObject(PdfDocumentReader reader, int length, long endOfDictionary)
    {
        super(reader);
        this.length = length;
        this.dataOffset = endOfDictionary;
    }

    @Override
    public final byte[] getData()
            throws IOException
    {
        PdfDictionary[] dict = new PdfDictionary[1];
        byte[] coded = this.encode(dict);
        PdfStreamFilter filter = null;

        // Filters run in listed order, each fed the previous output; a name missing from the table
        // throws.
        PdfArray filters = dict[0].getFilters();
        if (filters == null)
            return coded;

        byte[] expanded = coded;

        for (Object decoderName : filters.getValues())
        {
            PdfName filterName = (PdfName) decoderName;
            PdfStreamFilter filterOut[] = new PdfStreamFilter[1];
            if (!PathUtils.lookup(PdfDocumentReader.filterDecoders, filterName, filterOut))
                throw new RuntimeException("Unsupported PDF filtr " + filterName);
            filter = filterOut[0];
            expanded = filter.decode(expanded, this);
        }
        return expanded;
    }

    @Override
    public final byte[] encode(PdfDictionary[] dict)
            throws IOException
    {
        // Seeking first means each call rereads the bytes, whatever the stream position was
        // before.
        this.document.stream.seek(this.dataOffset, 0);
        // length is cast to int, so one stream's data must fit in an int-sized array.
        byte[] coded = new byte[(int) this.length];
        this.document.stream.read(coded, 0, coded.length);
        coded = this.decrypt(coded);
        dict[0] = this.dictionary;
        return coded;
    }

    /**
     * Without a document decryptor the bytes come back unchanged; otherwise the object key is
     * derived from this stream's number and generation before decrypting.
     */
    private byte[] decrypt(byte[] input)
            throws ImportException
    {
        PdfDecryptor crypt = this.document.getCrypt();
        if (crypt == null)
            return input;
        for (Object filterName : this.dictionary.getFilters().getValues())
        {
            if ("Crypt".equals(filterName))
            {
                return input;
            }
        }
        crypt.computeObjectKey(this.getNumber(), this.getGenerationNumber());
        return crypt.decrypt(input);
    }
}
