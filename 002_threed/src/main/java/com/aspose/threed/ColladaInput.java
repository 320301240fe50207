/*
 * Holds one COLLADA input: its offset, semantic and source id, with the leading hash stripped from
 * source.
 */
package com.aspose.threed;

final class ColladaInput extends SidValueHolder {
    public ColladaInput() {
    }

    int offset;
    String semantic;
    String source;

    public final void parse(StreamXmlReader xmlReader) {
        String offsetText, semanticText;
        offsetText = xmlReader.getAttribute("offset");
        // 0 is passed to parseInt as the default offset.
        this.offset = ValueHelpers.parseInt(offsetText, 0);
        semanticText = xmlReader.getAttribute("semantic");
        this.semantic = semanticText;
        this.source = ColladaReader.stripHash(xmlReader.getAttribute("source"));
        xmlReader.getAttribute("set");
    }
}
