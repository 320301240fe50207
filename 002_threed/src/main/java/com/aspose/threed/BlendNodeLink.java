package com.aspose.threed;

// an entry of a Blender ListBase (bNode / bNodeSocket / bNodeLink), chained through Cell.next
final class BlendNodeLink extends Cell {
}
