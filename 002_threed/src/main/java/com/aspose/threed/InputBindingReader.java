/*
 * Reads the semantic and target attributes of an input binding into locals; nothing is stored or
 * returned.
 */
package com.aspose.threed;

final class InputBindingReader extends GeometryVertexAccess {
    public InputBindingReader() {}

    public final void readInputBinding(XmlElementReader xmlReader) {
        String semantic = xmlReader.getAttribute("semantic");
        String target = xmlReader.getAttribute("target");
    }
}
