package com.aspose.threed;

import java.util.ArrayList;

final class DxfBlock
{
    /**
     * Entries start empty. mesh and polygonBuilder stay null until assigned.
     */
    public DxfBlock(String name) {
        this.entries = new ArrayList<EntityRecord>();
        this.name = name;
    }

    public ArrayList<EntityRecord> entries;
    public Mesh mesh;

    public PolygonBuilder polygonBuilder;

    public String name;
}
