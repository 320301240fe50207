/*
 * Reads an element's id, then parses each node child through the reader's node factory into nodes
 * in document order.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

class ColladaNodes extends ColladaElement {
    TemplateList<NodeReader> nodes;

    public ColladaNodes() {
        try {
            this.nodes = new TemplateList<NodeReader>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xmlReader) throws XMLStreamException {
        id = xmlReader.getAttribute("id");
        xmlReader.advance();
        while (xmlReader.consumeEvent()) {
            if ("node".equals((xmlReader.getName()))) {
                NodeReader node = reader.readElement(ColladaTypes.nodeReaderFactory, xmlReader);
                node.read(reader, xmlReader);
                nodes.add(node);
            }
            // Runs after every child, parsed or not, to move past it; children with other names
            // are only skipped.
            xmlReader.skipElement();
        }
    }
}
