/*
 * Reads the semantic, input_semantic and input_set attributes into locals; none of them is stored
 * or returned.
 */
package com.aspose.threed;

final class SemanticInputReader extends GeometryVertexAccess {
    public SemanticInputReader() {}

    public final void readSemanticInput(XmlElementReader xmlReader) {
        String semantic = xmlReader.getAttribute("semantic");
        String value = xmlReader.getAttribute("input_semantic");
        String value1 = xmlReader.getAttribute("input_set");
    }
}
