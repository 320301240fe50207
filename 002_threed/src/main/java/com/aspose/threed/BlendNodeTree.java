package com.aspose.threed;

// a Blender node tree (bNodeTree); its nodes and links are read but not kept
final class BlendNodeTree {
}
