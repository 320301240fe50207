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
            if (FileExtensions.equal((Object) xml.getName(), (Object) "mesh")) {
                this.sceneReader = new ColladaMeshReader(this.document);
                this.sceneReader.readSources(reader, xml);
            }
            xml.next();
        }
    }

    ColladaMeshReader sceneReader;

    @Override
    public final void writeNode(ColladaReader colladaReader, Node node) throws IOException, XMLStreamException {
        if (this.sceneReader != null) {
            this.sceneReader.attachEntities(colladaReader, node);
        }
    }
}
