package com.aspose.threed;

import java.io.IOException;

final class ChannelSection extends ParentedObject {

    @Override
    public void read(JtElementVisitor visitor, BinaryReader2 reader) throws IOException {
        visitor.visit(this, reader);
    }

}
