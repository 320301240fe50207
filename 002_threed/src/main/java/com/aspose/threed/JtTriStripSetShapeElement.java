/*
 * Triangle strip set shape element adding nothing to VertexShapeElement.
 */
package com.aspose.threed;

final class JtTriStripSetShapeElement extends VertexShapeElement {
}
