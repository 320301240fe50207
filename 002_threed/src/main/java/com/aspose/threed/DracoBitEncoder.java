/*
 * Bit encoder contract: reset, encode single or grouped bits, finish into a writer.
 */
package com.aspose.threed;

interface DracoBitEncoder
{

    void reset();


    void encodeBit(boolean state);


    void encodeBits(int x, int y);


    void endEncoding(DataWriter p1);
}
