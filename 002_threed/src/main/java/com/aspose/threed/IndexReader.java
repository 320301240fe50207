/*
 * Reads an int index array from a JtBinaryReader under a PredictorKind; the call may throw
 * IOException.
 */
package com.aspose.threed;

import java.io.IOException;

interface IndexReader
{
    int[] readIndices(JtBinaryReader ctx, PredictorKind indexEncoding) throws IOException;
}
