package com.aspose.threed;

import java.util.ArrayList;

final class DxfBlock
{
    /**
     * Entries start empty. mesh and polygons stay null until assigned.
     */
    public DxfBlock(String name) {
        this.entities = new ArrayList<EntityRecord>();
        this.name = name;
    }

    public ArrayList<EntityRecord> entities;
    public Mesh mesh;

    public PolygonBuilder polygons;

    public String name;
}
