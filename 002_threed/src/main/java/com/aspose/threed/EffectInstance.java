/*
 * Reads a material instance element, keeping its id, its name and the parameters of its
 * instance_effect child. getMaterial later resolves the referenced effect through the document and
 * builds the material from it, caching the result.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class EffectInstance extends ColladaElement {
    private EffectParams params;
    private Material material;

    public EffectInstance() {
        this.params = new EffectParams();
        this.material = null;
    }

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        xml.enterElement();
        while (xml.hasNextChild()) {
            // Only instance_effect children are parsed; a second one parses into the same params
            // object, overwriting the url and any repeated refs.
            if (PathUtils.areEqual(xml.currentName(), "instance_effect")) {
                this.params.parse(xml);
            }
            xml.nextElement();
        }
    }

    final Material getMaterial(ColladaReader reader) throws IOException, XMLStreamException {
        // Only a non-null material is cached, so a failed lookup is attempted again on every call.
        if (this.material != null) {
            return this.material;
        }
        ProfileCommonParser effect = this.document.resolve(ColladaTypes.profileCommonParserFactory, this.params.url);
        if (effect == null) {
            return null;
        }
        this.material = effect.createMaterial(reader, this.params);
        if (this.material != null) {
            // The material takes this instance's name, not the effect's.
            this.material.setName(this.name);
        }

        return this.material;
    }
}
