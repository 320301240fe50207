/*
 * Links each item index of a U3dClodMesh to a sorted set of site indices, and uses those links to
 * collect the attribute indices used together with a position. Lists are created on first add or
 * read. The getLinked methods walk the sites linked to a position and find which corner of each
 * site's position triangle holds it. They then take the same corner of the site's colour, specular
 * or uv triangle, so each result holds distinct indices in unsigned descending order.
 */
package com.aspose.threed;

final class LinkTable {
    U3dClodMesh mesh;
    /**
     * Indexed by item; a slot stays null until addLink or getLinks creates its list.
     */
    IntSortedList[] lists;
    int count;

    public final void addLink(int item, int link) {
        // Read unsigned, so a negative item is rejected with the same exception as an item above
        // count.
        if ((0xFFFFFFFFL & item) > (0xFFFFFFFFL & count))
            throw new IllegalArgumentException();
        if (null == this.lists[item]) this.lists[item] = new IntSortedList();
        // IntSortedList ignores a link that is already present.
        this.lists[item].insert(link);
    }


    public final void removeLink(int item, int link) {
        if ((0xFFFFFFFFL & item) > (0xFFFFFFFFL & count))
            throw new IllegalArgumentException();
        // Removing from an item that never had a list does nothing.
        if (null != this.lists[item])
            this.lists[item].remove(link);
    }


    public final IntSortedList getLinks(int item) {
        if ((0xFFFFFFFFL & item) > (0xFFFFFFFFL & count))
            throw new IndexOutOfBoundsException();
        // Reading creates an empty list, so callers never get null.
        if (null == this.lists[item]) this.lists[item] = new IntSortedList();
        return this.lists[item];
    }


    /**
     * Returns the distinct corner position indices of every site in src; sites with triangles
     * (1,2,3) and (3,4,1) give 4, 3, 2, 1.
     */
    public final IntSortedList remapVertices(IntSortedList src) {
        IntSortedList result = new IntSortedList();
        int n = src.size;
        TriangleIndices info = new TriangleIndices();
        for (int i = 0; i < n; i++) {
            info.assign(this.mesh.getControlPoint(src.get(i)));
            result.insert(info.firstIndex);
            result.insert(info.secondIndex);
            result.insert(info.thirdIndex);
        }
        return result;
    }

    // Collects the color indices linked to the given position index
    public final IntSortedList getLinkedColors(int index) {
        IntSortedList result = new IntSortedList();
        IntSortedList list = getLinks(index);
        int n = list.size;
        TriangleIndices prim = new TriangleIndices();
        TriangleIndices color = new TriangleIndices();
        for (int i = 0; i < n; i++) {
            int site = list.get(i);
            U3dShadingDescription shape;
            // Only sites whose shape has diffuse colours contribute. The corner matching the position index
            // picks which color index is taken.
            if ((shape = this.mesh.shadings[this.mesh.polygonSizes[site]]).hasDiffuseColors) {
                prim.assign(this.mesh.getControlPoint(site));
                color.assign(this.mesh.getColor(site));
                // Example: position 7 linked to site 2, whose triangle is (5,7,9) and whose colour
                // triangle is (10,11,12), adds 11.
                if (index == prim.firstIndex) {
                    result.insert(color.firstIndex);
                } else if (index == prim.secondIndex) {
                    result.insert(color.secondIndex);
                } else if (index == prim.thirdIndex) {
                    result.insert(color.thirdIndex);
                } else {
                    // A linked site whose triangle lacks the position means the links and the mesh
                    // disagree, which is reported as an IllegalStateException.
                    throw new IllegalStateException("Invalid position index " + index);
                }
            }
        }
        return result;
    }

    // Collects the specular indices linked to the given position index
    public final IntSortedList getLinkedSpeculars(int index) {
        IntSortedList result = new IntSortedList();
        IntSortedList list = getLinks(index);
        int n = list.size;
        TriangleIndices prim = new TriangleIndices();
        TriangleIndices specular = new TriangleIndices();
        for (int i = 0; i < n; i++) {
            int site = list.get(i);
            U3dShadingDescription shape;
            // Only sites whose shape has specular colours contribute specular indices.
            if ((shape = this.mesh.shadings[this.mesh.polygonSizes[site]]).hasSpecularColors) {
                prim.assign(this.mesh.getControlPoint(site));
                specular.assign(this.mesh.getSpecular(site));
                // Same corner match as in getLinkedColors, applied to the specular triangle.
                if (index == prim.firstIndex) {
                    result.insert(specular.firstIndex);
                } else if (index == prim.secondIndex) {
                    result.insert(specular.secondIndex);
                } else if (index == prim.thirdIndex) {
                    result.insert(specular.thirdIndex);
                } else {
                    throw new IllegalStateException("Invalid position index " + index);
                }
            }
        }
        return result;
    }

    // Collects the uv indices of the given uv set linked to the position index
    public final IntSortedList getLinkedUvs(int series, int index) {
        IntSortedList result = new IntSortedList();
        IntSortedList list = getLinks(index);
        int n = list.size;
        TriangleIndices prim = new TriangleIndices();
        TriangleIndices uv = new TriangleIndices();
        for (int i = 0; i < n; i++) {
            int site = list.get(i);
            // Only sites whose shape's textureLayerCount exceeds series (unsigned) are read for that uv
            // set.
            if ((0xFFFFFFFFL & this.mesh.shadings[this.mesh.polygonSizes[site]].textureLayerCount) > (0xFFFFFFFFL & series)) {
                prim.assign(this.mesh.getControlPoint(site));
                // series selects which uv set's triangle is read for the site.
                uv.assign(this.mesh.getUv(series, site));
                if (index == prim.firstIndex) {
                    result.insert(uv.firstIndex);
                } else if (index == prim.secondIndex) {
                    result.insert(uv.secondIndex);
                } else if (index == prim.thirdIndex) {
                    result.insert((uv.thirdIndex));
                } else {
                    throw new IllegalStateException("Invalid position index " + index);
                }
            }
        }
        return result;
    }

}
