/*
 * Holder of eight bone CurveData slots, a weight count and flags.
 */
package com.aspose.threed;

final class SkinBuffers
{
    public CurveData[] bones = new CurveData[8];
    public int weightCount;
    public PackedFlags flags;

    public SkinBuffers()
    {
        new IntHolder();
    }
}
