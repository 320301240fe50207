package com.aspose.threed;

final class AmfInstance
{
    public String name;
    public int index;
    public Vector3 min = new Vector3();
    public Vector3 max = new Vector3();
}
