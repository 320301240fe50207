/*
 * Point set shape LOD element adding no fields; reading hands it to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

final class JtPointSetShapeLodElement extends ParentedObject {

    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException {
        visitor.visit(this, reader);
    }

}
