package com.aspose.threed;

/**
 * Identifier interface
 */
interface Marker
{
}
