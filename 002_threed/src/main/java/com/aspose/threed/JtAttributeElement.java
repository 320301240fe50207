package com.aspose.threed;

import java.io.IOException;

/**
 * Base of the attribute elements (material, transform, line style...) that scene graph nodes name
 * by object id. applyTo gives the attribute to the scene node built for such a graph node; an
 * attribute with nothing to give leaves it as it is.
 */
abstract class JtAttributeElement extends JtElement {
    public void applyTo(JtFileImporter importer, Node node) {
    }

    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException {
        visitor.visit(this, reader);
    }
}
