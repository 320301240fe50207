/*
 * Reads a geometry instance element. The url attribute passes through StlImporter.Guards.extractId
 * into url, each bind_material child is parsed by a new BindMaterialReader, and every other child
 * is skipped.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

final class InstanceGeometryReader extends ColladaInstance {

    @Override
    public final void readInstance(XmlElementReader xmlReader) throws XMLStreamException {
        this.url = StlImporter.Guards.extractId(xmlReader.getAttribute("url"));
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            if ("bind_material".equals(xmlReader.getName())) {
                BindMaterialReader bindMaterial = new BindMaterialReader();
                bindMaterial.readBindMaterial(xmlReader);
            } else {
                xmlReader.skip();
            }
            xmlReader.nextElement();
        }
    }
}
