/*
 * Pairs a parent node name with the local transform applied beneath that parent.
 */
package com.aspose.threed;

final class Placement
{
	String name;
	Matrix4 transform = new Matrix4();
}
