package com.aspose.threed;

final class NodeSection extends U3dResource {
}
