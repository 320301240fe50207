/*
 * Pairs a float with a label and compares them by value. equals and hashCode cover both fields,
 * clone makes a new object holding the same two fields, and copyFrom overwrites them in place.
 */
package com.aspose.threed;

import java.io.Serializable;

final class LabeledFloat implements Struct, Serializable
{
    private float value;

    private String label;

    public final float getValue()
    {
        return this.value;
    }

    public final String getLabel()
    {
        return this.label;
    }

    public static LabeledFloat create(float value, String label)
    {
        LabeledFloat item = new LabeledFloat();
        item.value = value;
        item.label = label;
        return item;
    }

    @Override
    public final int hashCode()
    {
        HashBuilder hb = new HashBuilder();
        hb.append(this.value);
        hb.append(this.label);
        return hb.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof LabeledFloat)) return false;
        LabeledFloat other = (LabeledFloat)obj;
        // Uses float ==, so NaN never equals itself and 0.0f equals -0.0f.
        if (this.value != other.value)
        {
            return false;
        }
        boolean cmp = PathUtils.equalObjects(this.label, other.label);
        if (!cmp)
        {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone()
    {
        // The copy shares the same label String reference.
        return new LabeledFloat(this);
    }

    private LabeledFloat(LabeledFloat src)
    {
        this.value = src.value;
        this.label = src.label;
    }

    public LabeledFloat()
    {
    }

    @Override
    public final void copyFrom(Object source)
    {
        // A source that is not a LabeledFloat throws ClassCastException; a null source leaves this
        // object unchanged.
        LabeledFloat src = (LabeledFloat)source;
        LabeledFloat dest = this;
        if (src != null)
        {
            dest.value = src.value;
            dest.label = src.label;
        }
    }

    static final long serialVersionUID = 622410797L;
}
