/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.aspose.threed;

final class PlaceholderMarker
{
}
