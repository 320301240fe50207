/*
 * Reads a bind_material element. Each direct param child is parsed into params, and each
 * instance_material inside technique_common is parsed into a BindMaterial and appended to
 * instances. Other children, including other technique_common children, are passed over without
 * being parsed.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import javax.xml.stream.XMLStreamException;

final class BindMaterialReader extends GeometryVertexAccess {
    private ItemList<ColladaParam> params;
    /**
     * Holds the parsed instance_material bindings in the order they were read; it is
     * package-visible.
     */
    ItemList<BindMaterial> instances;

    public BindMaterialReader() {
        this.params = new ItemList<ColladaParam>();
        this.instances = new ItemList<BindMaterial>();
    }

    public final void readBindMaterial(XmlElementReader xmlReader) throws XMLStreamException {
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            if (AsposeUtils.equals(xmlReader.getName(), "param")) {
                ColladaParam param = new ColladaParam();
                param.parse(xmlReader);
                this.params.add(param);
            } else if (AsposeUtils.equals(xmlReader.getName(), "technique_common")) {
                xmlReader.beginChildren();
                while (xmlReader.hasElement()) {
                    if (AsposeUtils.equals(xmlReader.getName(), "instance_material")) {
                        BindMaterial bindMaterial = new BindMaterial();
                        bindMaterial.parse(xmlReader);
                        this.instances.add(bindMaterial);
                    }
                    xmlReader.nextElement();
                }
            }
            xmlReader.nextElement();
        }
    }
}
