package com.aspose.threed;

/**
 * Writer of the light resource blocks; U3dExporter writes their fields itself.
 */
final class LightSectionWriter extends NodeWriterBase {
}
