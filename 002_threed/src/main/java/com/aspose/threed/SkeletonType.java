/*
 * Lists four skeleton categories: BIPED, QUADRIPED, SKELETON and BONE.
 */
package com.aspose.threed;

public enum SkeletonType
{
	BIPED,
	QUADRIPED,
	SKELETON,
	BONE
}
