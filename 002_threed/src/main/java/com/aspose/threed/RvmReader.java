/*
 * Reads RVM data from a Stream opened with a charset. It offers primitive reads for strings,
 * integers, indices, floats, matrices and vectors, a skip, and readScene to fill a Scene, with
 * close inherited from Closeable.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

interface RvmReader extends Closeable {

    public void open(Stream stream, Charset charset) throws IOException;

    String readString() throws IOException ;

    int readInt() throws IOException;

    int readIndex() throws IOException;

    float readFloat() throws IOException;

    Matrix4 readMatrix() throws IOException;

    Vector3 readVector() throws IOException;

    public void skip() throws IOException;

    public void readScene(Scene scene) throws IOException ;
}
