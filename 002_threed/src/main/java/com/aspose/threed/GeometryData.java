/*
 * Reads a COLLADA geometry element, keeping a mesh reader for its mesh child, and later attaches
 * that mesh's entities to a scene node.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class GeometryData extends ColladaElement implements XmlNodeWriter {
    public GeometryData() {
    }

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        xml.advance();
        while (xml.hasNext()) {
            // Only a mesh child is read; if several appear, the last one replaces the reader.
            if (FileExtensions.equal((Object) xml.getName(), (Object) "mesh")) {
                this.meshReader = new ColladaMeshReader(this.document);
                this.meshReader.readSources(reader, xml);
            }
            xml.next();
        }
    }

    ColladaMeshReader meshReader;

    @Override
    public final void writeNode(ColladaReader colladaReader, Node node) throws IOException, XMLStreamException {
        // A geometry without a mesh child adds nothing to the node.
        if (this.meshReader != null) {
            this.meshReader.attachEntities(colladaReader, node);
        }
    }
}
