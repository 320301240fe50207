/*
 * Key that pairs a position with the IMeshConvertible it came from. equals and compareTo both
 * order by x, y and z, then by the source hash stored at construction, then by identity hash when
 * the sources differ.
 */
package com.aspose.threed;

final class VertexKey
        implements Comparable {
    public final Vector3 position = new Vector3();
    public final IMeshConvertible source;
    private final int hash;


    public VertexKey(Vector3 position, IMeshConvertible source) {
        this.position.copyFrom(position);
        this.source = source;
        // The source hash is taken only once, so a later change to the source's hashCode does not
        // move the key.
        this.hash = source.hashCode();
    }


    @Override
    public final boolean equals(Object obj) {
        VertexKey that = (obj instanceof VertexKey) ? (VertexKey) obj : null;
        if (that == null) return false;


        if (this.compareKeys(that) == 0) return true;

        return false;
    }

    private int compareKeys(VertexKey that) {
        int cmp = 0;
        // Double.compare treats NaN as equal to NaN and -0.0 as below 0.0, unlike ==.
        if ((cmp = Double.compare(this.position.x, that.position.x)) != 0) return cmp;
        if ((cmp = Double.compare(this.position.y, that.position.y)) != 0) return cmp;
        if ((cmp = Double.compare(this.position.z, that.position.z)) != 0) return cmp;
        if ((cmp = Integer.compare(this.hash, that.hash)) != 0) return cmp;
        // Different sources with equal hashes are ordered by identity hash.
        if (this.source != that.source) return Integer.compare(System.identityHashCode(this.source), System.identityHashCode(that.source));
        return 0;
    }


    @Override
    public final int hashCode() {
        return this.position.hashCode() ^ this.hash;
    }



    public final int compareTo(Object obj) {
        return this.compareKeys((VertexKey) obj);
    }
}
