/*
 * Holds a JT material attribute as Phong colours, flags and shininess, and turns it into a
 * PhongMaterial the first time it is applied. The material is built once, then the same instance
 * is added to every node the element is applied to.
 */
package com.aspose.threed;

import java.io.IOException;

final class JtMaterialElement extends JtAttributeElement {
    public int index;

    public Vector4 ambient = new Vector4();

    public Vector4 diffuse = new Vector4();

    public Vector4 emissive = new Vector4();

    public Vector4 specular = new Vector4();

    public int flags;

    public float shininess;

    /**
     * Built lazily by applyTo and then shared by every node this element is applied to, so a
     * change to it shows on all of them.
     */
    private PhongMaterial material;

    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException {
        visitor.visit(this, reader);
    }

    @Override
    public void applyTo(JtFileImporter importer, Node node) {
        // Only the first call converts the colours; later calls reuse the cached material and
        // ignore any later field changes.
        if (material == null) {
            material = new PhongMaterial();
            material.ambient.copyFrom(new Vector3(ambient));
            material.diffuse.copyFrom(new Vector3(diffuse));
            // Transparency is the complement of diffuse alpha, e.g. w = 0.25 gives a transparency
            // factor of 0.75.
            material._transparencyFactor = 1.0 - diffuse.w;
            material.setSpecularColor(new Vector3(specular));
            material.setShininess(shininess);
            material.emissive.copyFrom(new Vector3(emissive));
            ElementTypes.applyProperties(importer, this, material);
        }
        node.getMaterials().add(material);
    }
}
