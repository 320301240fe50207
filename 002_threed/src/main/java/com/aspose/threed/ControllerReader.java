/*
 * Reads a controller element. It remembers the geometry id from a skin or morph source and, for a
 * skin, builds a SkinControllerReader. writeNode resolves that geometry, writes it to the node,
 * then applies the skin.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class ControllerReader extends ElementReader implements NodeWriter {
    private String sourceId;
    private SkinControllerReader skin;

    @Override
    public final void readElement(ColladaSceneReader reader, XmlElementReader xmlReader) throws XMLStreamException {
        this.id = xmlReader.getAttribute("id");
        this.name = xmlReader.getAttribute("name");
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            String e = xmlReader.getName();
            if ("skin".equals(e)) {
                this.sourceId = StlImporter.Guards.extractId(xmlReader.getAttribute("source"));
                this.skin = new SkinControllerReader();
                this.skin.readController(reader, xmlReader);
            } else if ("morph".equals(e)) {
                // Morph only records the source id. If both skin and morph appear, whichever comes
                // later sets sourceId.
                this.sourceId = StlImporter.Guards.extractId(xmlReader.getAttribute("source"));
            }
            xmlReader.nextElement();
        }
    }

    @Override
    public final void writeNode(ColladaSceneReader context, Node node) throws XMLStreamException, IOException {
        ColladaGeometryNode geometry = this.context.resolveReference(MetaClasses.GEOMETRY, this.sourceId);
        // An unresolved geometry stops writing here, so the skin is not applied either.
        if (geometry == null) return;
        geometry.writeNode(context, node);
        if (this.skin != null) this.skin.applySkin(context, node);
    }
}
