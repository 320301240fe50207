package com.aspose.threed;

/**
 * Ordinals follow declaration order. Add new constants at the end to keep existing ordinals
 * unchanged.
 */
enum StorageMode
{
	DISK,
	MEMORY,
	DISK_ASYNC;
}
