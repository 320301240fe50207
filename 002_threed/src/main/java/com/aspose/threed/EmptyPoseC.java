/*
 * Subclass of Cell that adds no fields or methods.
 */
package com.aspose.threed;

final class EmptyPoseC extends Cell
{
}
