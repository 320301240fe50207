/*
 * Declares a bit decoder that is started from a DataReader and then returns decoded int values.
 */
package com.aspose.threed;

interface DracoBitDecoder
{
    int decodeBits(int value);

    void startDecoding(DataReader reader) throws DataFormatException;
}
