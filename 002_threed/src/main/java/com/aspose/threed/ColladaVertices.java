/*
 * Reads a vertices element's id and name, then parses each input child into inputs in document
 * order; all other children are skipped.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

class ColladaVertices extends ColladaElement {

    TemplateList<ColladaInput> inputs;

    public ColladaVertices() {
        try {
            inputs = new TemplateList<ColladaInput>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xmlReader) throws XMLStreamException {
        id = xmlReader.getAttribute("id");
        this.name = xmlReader.getAttribute("name");
        xmlReader.advance();
        while (xmlReader.consumeEvent()) {
            if ("input".equals((xmlReader.getName()))) {
                ColladaInput input = new ColladaInput();
                input.parse(xmlReader);
                this.inputs.add(input);
            }
            // Runs after every child, parsed or not, so the reader always moves past it.
            xmlReader.skipElement();
        }

    }
}
