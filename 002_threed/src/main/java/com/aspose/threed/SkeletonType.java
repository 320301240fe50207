package com.aspose.threed;

/**
 * Declaration order fixes each constant's ordinal value.
 */
enum SkeletonType
{
	BIPED,
	QUADRIPED
}
