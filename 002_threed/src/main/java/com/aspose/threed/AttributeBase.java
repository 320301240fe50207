package com.aspose.threed;

/**
 * A transform of attribute values into integers (quantization, octahedral normals): its
 * parameters and the attribute that holds the transformed values.
 */
abstract class AttributeBase {
    /** Components of one transformed value. */
    protected abstract int getCount(PointAttribute attribute);

    /** Writes the transform's parameters. */
    public abstract void write(MeshSplitter splitter);

    /** Hands the transform's parameters to the attribute that holds the transformed values. */
    public final void write(PointAttribute attribute) {
        MeshSplitter parameters = new MeshSplitter();
        this.write(parameters);
        attribute.transform = parameters;
    }

    /** An int attribute of count values, each with the transformed component count. */
    public final PointAttribute createOutputAttribute(PointAttribute attribute, int count) {
        PointAttribute output = new PointAttribute(attribute.getAttributeType(), 6, this.getCount(attribute), false);
        output.allocate(count);
        return output;
    }
}
