/*
 * Base for COLLADA instance elements: parse keeps the url without its leading hash, and writeNode
 * resolves it and lets the target build content on the node.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class Instance extends SidValueHolder {
    public Instance() {
    }

    String url;

    public void parse(StreamXmlReader xml) throws XMLStreamException {
        this.url = ColladaReader.stripHash(xml.getAttribute("url"));
    }

    public void writeNode(ColladaReader reader, Node node) throws IOException, XMLStreamException {
        ColladaElement element = reader.resolve(ColladaTypes.colladaElementFactory, this.url);
        // Targets that are not XmlNodeWriters add nothing.
        if (element instanceof XmlNodeWriter) {
            XmlNodeWriter nodeWriter = (XmlNodeWriter) element;
            nodeWriter.writeNode(reader, node);
        }
    }
}
