/*
 * Subclass of Cell that declares no members of its own.
 */
package com.aspose.threed;

final class EmptyPoseA extends Cell
{
}
