/*
 * Groups a name, a material and an index array in one constructor-filled record.
 */
package com.aspose.threed;

final class MaterialEntry
{

    String name;

    Material material;

    int[] indices;

    MaterialEntry(String name, Material material, int[] indices)
    {
        this.name = name;
        this.material = material;
        this.indices = indices;
    }
}
