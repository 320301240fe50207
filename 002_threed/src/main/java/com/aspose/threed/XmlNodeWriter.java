/*
 * Writes one scene Node as XML through the supplied ColladaReader.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

interface XmlNodeWriter {
    void writeNode(ColladaReader writer, Node node) throws IOException, XMLStreamException;
}
