/*
 * Holds one key frame's time and value, its interpolation and step settings, and the tangents and
 * weights on each side. By default it uses constant interpolation and the previous-value step
 * mode.
 */
package com.aspose.threed;

final class KeyFrameData
{
    double time;
    float value;
    Interpolation interpolation = Interpolation.CONSTANT;
    int dataIndex;
    StepMode stepMode = StepMode.PREVIOUS_VALUE;
    Vector2 leftTangent = new Vector2();
    Vector2 rightTangent = new Vector2();
    float leftWeight, rightWeight;
    boolean leftWeighted, rightWeighted;
    boolean constant;
    float leftTangentValue, rightTangentValue;
    float weight;

    @Override
    public final String toString()
    {
        // Formats as interpolation(time)=value with six decimals from %f, e.g.
        // CONSTANT(1.000000)=2.500000.
        return String.format("%s(%f)=%f", this.interpolation, this.time, this.value);
    }
}
