package com.aspose.threed;

final class SkinBuffers
{
    public VectorStore[] bones = new VectorStore[8];
    public int weightCount;
    public PackedFlags flags;

    public SkinBuffers()
    {
        new IntHolder();
    }
}
