/*
 * Plain mutable holder of five public fields, with no behaviour.
 */
package com.aspose.threed;

final class NamedEntry {
    public String name;
    public String kind;
    public String value;
    public long size;
    public String label;
}
