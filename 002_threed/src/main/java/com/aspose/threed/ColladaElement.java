/*
 * Base type for library elements, carrying id, name and the owning reader; subclasses override
 * read, and the base read throws UnsupportedOperationException.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class ColladaElement extends SidValueHolder {
    String id = "";
    String name = "";
    ColladaReader document;

    public ColladaElement() {
    }

    public void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException, IOException {
        throw new UnsupportedOperationException();
    }
}
