/*
 * Reads a controller element, remembering the geometry id its skin or morph is built on, and reads
 * a skin's data into a SkinController. writeNode resolves that geometry through the owning reader,
 * writes it to the node, then applies the skin. It does nothing when the geometry cannot be
 * resolved or is of another kind.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class ControllerElement extends ColladaElement implements XmlNodeWriter {
    private SkinController skin;
    String controllerSource;

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            String elementName = xml.getName();
            if ("skin".equals(elementName)) {
                // The source is stored without '#'; if both skin and morph appear, the later one's
                // source wins.
                this.controllerSource = ColladaReader.stripHash(xml.getAttribute("source"));
                this.skin = new SkinController();
                this.skin.read(reader, xml);
            } else if ("morph".equals(elementName)) {
                this.controllerSource = ColladaReader.stripHash(xml.getAttribute("source"));
            }
            xml.nextChild();
        }
    }

    @Override
    public final void writeNode(ColladaReader reader, Node node)
            throws IOException, XMLStreamException {
        // document is set when createElement made this element.
        GeometryData geometry = this.document.resolve(ColladaTypes.geometryDataFactory, this.controllerSource);
        if (geometry == null) {
            return;
        }
        geometry.writeNode(reader, node);
        if (this.skin != null) {
            // The skin is applied only after the geometry has been written to the same node.
            this.skin.apply(reader, node);
        }

    }
}
