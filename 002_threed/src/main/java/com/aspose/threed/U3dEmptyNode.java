package com.aspose.threed;

final class U3dEmptyNode extends VertexShapeElement {
}
