/*
 * Parses a bind_material element. Direct param children become parameter bindings, and
 * instance_material elements nested in technique_common become shader bindings, collected in
 * instanceMaterials.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

final class BindMaterial extends SidValueHolder {
    private TemplateList<ParamBinding> params = new TemplateList<ParamBinding>();
    TemplateList<ShaderBinding> instanceMaterials = new TemplateList<ShaderBinding>();

    public BindMaterial() {
    }

    public final void parse(StreamXmlReader reader) throws XMLStreamException {
        BindMaterial material = this;
        reader.enterChildren();
        while (reader.hasMoreChildren()) {
            if (PathUtils.isEqual(reader.getName(), "param")) {
                ParamBinding params = new ParamBinding();
                params.read(reader);
                material.params.add(params);
            } else if (PathUtils.isEqual(reader.getName(), "technique_common")) {
                reader.enterChildren();
                while (reader.hasMoreChildren()) {
                    if (PathUtils.isEqual(reader.getName(), "instance_material")) {
                        ShaderBinding im = new ShaderBinding();
                        im.parse(reader);
                        material.instanceMaterials.add(im);
                    }
                    // Every child is advanced whether it matched or not, so unknown elements are
                    // skipped instead of stalling the loop.
                    reader.nextChild();
                }
            }
            reader.nextChild();
        }
    }
}
