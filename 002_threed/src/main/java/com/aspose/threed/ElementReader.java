/*
 * Base for readers of identified elements: holds the scene reader context, an id and a name that
 * both start empty, and throws UnsupportedOperationException from readElement unless it is
 * overridden.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class ElementReader extends GeometryVertexAccess {
    ColladaSceneReader context;
    String id;
    String name;
    public ElementReader()  {
        this.id = "";
        this.name = "";
    }

    public void readElement(ColladaSceneReader reader, XmlElementReader xmlReader) throws XMLStreamException, IOException {
        throw new UnsupportedOperationException();
    }
}
