package com.aspose.threed;

interface DracoBitDecoder
{
    int translateIndex(int value);

    /**
     * May throw DataFormatException while reading from reader.
     */
    void process(DataReader reader) throws DataFormatException;
}
