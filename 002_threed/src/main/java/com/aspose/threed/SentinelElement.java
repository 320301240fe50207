/*
 * Supplies two shared marker elements. The private constructor allows no others, so they can be
 * compared by reference. read does nothing, and toString gives the label.
 */
package com.aspose.threed;

final class SentinelElement extends JtElement
{
    public static final JtElement endOfElement = new SentinelElement("end-of-element");
    public static final JtElement unsupportedJtObject = new SentinelElement("unsupported-jt-object");
    private String label;

    private SentinelElement(String label)
    {
        this.label = label;
    }

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context)
    {
    }

    @Override
    public final String toString()
    {
        return this.label;
    }
}
