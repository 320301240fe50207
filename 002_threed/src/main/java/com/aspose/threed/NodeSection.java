package com.aspose.threed;

final class NodeSection extends MaterialRecord {
}
