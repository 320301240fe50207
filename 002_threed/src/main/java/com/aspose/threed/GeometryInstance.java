/*
 * Reads an instance_geometry element with its optional bind_material, then on writeNode creates
 * the referenced entity and gives the node one material per mesh material slot. A controller
 * reference is followed to its source geometry, so bound materials are matched against the slots
 * of the mesh the controller deforms.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

final class GeometryInstance extends Instance {
    public GeometryInstance() {
    }

    /**
     * Null when the instance has no bind_material, in which case writeNode adds no materials.
     */
    private BindMaterial bindMaterial;

    @Override
    public final void parse(StreamXmlReader xml) throws XMLStreamException {
        this.url = ColladaReader.stripHash(xml.getAttribute("url"));
        xml.advance();
        while (xml.hasNext()) {
            if (FileExtensions.equal((Object) xml.getName(), (Object) "bind_material")) {
                this.bindMaterial = new BindMaterial();
                this.bindMaterial.parse(xml);
            }
            xml.next();
        }
    }

    @Override
    public final void writeNode(ColladaReader colladaReader, Node node) throws IOException, XMLStreamException {
        ColladaElement element;
        element = colladaReader.resolve(ColladaTypes.colladaElementFactory, this.url);
        Integer[] j = new Integer[1];
        // The referenced element creates its entity on the node before any material is added.
        if (element instanceof XmlNodeWriter) {
            XmlNodeWriter nodeWriter;
            nodeWriter = (XmlNodeWriter) element;
            nodeWriter.writeNode(colladaReader, node);
        }
        // a controller's bound materials go to the geometry it deforms
        if (element instanceof ControllerElement) {
            element = element.document.resolve(ColladaTypes.geometryDataFactory, ((ControllerElement) element).controllerSource);
        }
        GeometryData geometry;
        geometry = element instanceof GeometryData ? (GeometryData) element : null;
        if (geometry != null && geometry.meshReader != null && this.bindMaterial != null) {
            // The array has one slot per material name in the mesh, indexed through the mesh's
            // materialIndices.
            Material[] materials = new Material[geometry.meshReader.materialNames.size()];
            Material fallback = null;
            for (ShaderBinding binding : this.bindMaterial.instanceMaterials) {
                ShaderBinding materialBinding;
                materialBinding = binding;
                if (materialBinding.symbol != null) {
                    EffectInstance e;
                    String target = materialBinding.target;
                    // A target starting with '#' has it removed, so "#mat1" resolves as "mat1";
                    // targets that do not resolve to an EffectInstance are skipped.
                    if (target != null && target.startsWith("#")) {
                        target = target.substring(1);
                    }
                    ColladaElement resolved = colladaReader.resolve(ColladaTypes.colladaElementFactory, target);
                    e = resolved instanceof EffectInstance ? (EffectInstance) resolved : null;
                    if (e != null) {
                        // A symbol the mesh does not list is skipped.
                        if (!FileExtensions.tryGetValue(geometry.meshReader.materialIndices, materialBinding.symbol, j)) {
                            if (j[0] != null) {
                                int index = j[0];
                            }
                            continue;
                        }
                        int i = j[0] == null ? 0 : j[0];
                        materials[i] = e.getMaterial(colladaReader);
                        if (materials[i] != null && fallback == null) {
                            fallback = materials[i];
                        }
                    }
                }
            }
            // slots without a bound material reuse the first material found
            if (fallback != null) {
                Material actualMaterial;
                // Example: with three slots and only slot 1 bound to material M, M is added three
                // times, keeping the node's material order aligned with slot indices; if nothing
                // resolved, no material is added at all.
                for (int i = 0; i < materials.length; i++) {
                    actualMaterial = materials[i] != null ? materials[i] : fallback;
                    colladaReader.resolver.addMaterial(node, actualMaterial);
                }
            }
        }
    }

}
