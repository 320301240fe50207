/*
 * Reads an image element, keeping the text of its init_from child; a later init_from replaces an
 * earlier one.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

class ImageRef extends ColladaElement {
    String initFrom;

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        xml.advance();
        while (xml.hasNext()) {
            if ("init_from".equals(xml.getName())) {
                this.initFrom = xml.readText();
            }
            xml.next();
        }
    }
}
