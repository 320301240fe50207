/*
 * Writes one value at an index through a U3dExporter.
 */
package com.aspose.threed;

interface ValueWriter {
    void write(U3dExporter exporter, Object value, int index) throws Exception;
}
