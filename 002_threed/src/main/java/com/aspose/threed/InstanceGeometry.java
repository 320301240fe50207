/*
 * Reads an instance_geometry element and parses each bind_material child. Its url is stored
 * without the leading '#' so it matches the bare ids that the reader registers.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

final class InstanceGeometry extends Instance {

    @Override
    public final void parse(StreamXmlReader xml) throws XMLStreamException {
        this.url = ColladaReader.stripHash(xml.getAttribute("url"));
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            String elementName = xml.getName();
            if ("bind_material".equals(elementName)) {
                BindMaterial binding = new BindMaterial();
                binding.parse(xml);
            }
            xml.nextChild();
        }
    }
}
