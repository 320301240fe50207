package com.aspose.threed;

final class SentinelElement extends ActionBase
{
    public static final ActionBase endOfElement = new SentinelElement("end-of-element");
    public static final ActionBase unsupportedJtObject = new SentinelElement("unsupported-jt-object");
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
