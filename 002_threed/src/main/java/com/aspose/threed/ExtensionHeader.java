/*
 * Holds one declared extension: its name, registration key, integer values and strings.
 */
package com.aspose.threed;

final class ExtensionHeader
{
    String name;
    int version;
    int[] values;
    String[] strings;
}
