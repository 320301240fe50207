/*
 * Indexes points by their projection onto one fixed unit direction, so points within a radius of a
 * query point can be found without testing every point. add computes each point's projected
 * distance and appends an entry. It sets the unsorted flag when the new distance is below the last
 * one. findNear sorts lazily, finds the first entry whose projection reaches the query's
 * projection minus the radius, and scans forward until projections pass the query's projection
 * plus the radius, testing each candidate's true squared distance.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;

final class ProjectionIndex
{
    /**
     * Holds one indexed point: the caller's index, a position of its own, its projected distance
     * and a tag; clone and copyFrom give the copy its own position rather than sharing the
     * source's vector.
     */
    final static class ProjectionEntry implements Struct , Serializable {
        int index;
        FVector3 position = new FVector3();

        double distance;
        private int tag;
        static final long serialVersionUID = 1221866041L;
        public ProjectionEntry(int index, FVector3 position, double distance, int tag)
        {
            this.index = index;
            this.position.copyFrom(position);
            this.distance = distance;
            this.tag = tag;
        }

        public ProjectionEntry()
        {
        }

        private ProjectionEntry(ProjectionEntry src)
        {
            this.index = src.index;
            this.position = src.position.clone();
            this.tag = src.tag;
            this.distance = src.distance;
        }

        @Override
        public final int hashCode()
        {
            HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
            hashCodeBuilder.append(this.index);
            hashCodeBuilder.append(position);
            hashCodeBuilder.append(this.tag);
            hashCodeBuilder.append(this.distance);
            return hashCodeBuilder.hashCode();
        }

        @Override
        public final boolean equals(Object obj)
        {
            // Equality checks all four fields, comparing distance with exact double equality and
            // position through PathUtils.areEqual.
            if(!(obj instanceof ProjectionEntry)) {
                return false;
            }
            ProjectionEntry that = (ProjectionEntry) obj;
            if (this.index != that.index)
            {
                return false;
            }
            if (!PathUtils.areEqual(this.position, that.position))
            {
                return false;
            }
            if (this.tag != that.tag)
            {
                return false;
            }
            if (this.distance != that.distance)
            {
                return false;
            }

            return true;
        }

        @Override
        public final Object clone()
        {
            return new ProjectionEntry(this);
        }

        @Override
        public final void copyFrom(Object s)
        {
            ProjectionEntry that = (ProjectionEntry) s;
            // A null source leaves this entry unchanged; a non-null object that is not a
            // ProjectionEntry fails the cast above.
            if (that != null)
            {
                this.index = that.index;
                this.position = that.position.clone();
                this.tag = that.tag;
                this.distance = that.distance;
            }
        }
    }

    private final FVector3 direction = new FVector3();

    private final ArrayList<ProjectionEntry> entries;

    public ProjectionIndex(int size)
    {
        // Every point is projected onto this fixed vector, normalized once here so that dot
        // products give distances along it.
        this.direction.copyFrom(new FVector3(0.8523F, 0.34321F, 0.5736F).normalize());
        this.entries = new ArrayList<>(size);
    }

    public ProjectionIndex()
    {
        this(10);
    }

    /**
     * Set when an entry is appended out of ascending distance order; findNear sorts the entries
     * before searching.
     */
    private boolean unsorted;

    /**
     * The entry is appended; findNear sorts the entries by distance first. The tag is always 0.
     */
    public final void add(FVector3 point, int index)
    {
        int tag = 0;
        double distance = point.dot(this.direction);
        int count = this.entries.size();
        // Only the last appended entry is compared, e.g. distances 1, 3, 2 set the flag on the
        // third add; a list that stays ascending is never re-sorted.
        if (count > 0 && this.entries.get(count - 1).distance > distance)
        {
            this.unsorted = true;
        }
        this.entries.add(new ProjectionEntry(index, point, distance, tag));
    }

    /**
     * Find points near to the point specified by grow a circle with a specified radius and find all points in the circle.
     */
    public final void findNear(FVector3 point, float radius, IndexList results)
    {
        float distance = direction.dot(point);
        float begin = distance - radius;
        float end = distance + radius;
        // Index of the last entry; it is -1 for an empty list, which returns below before it is
        // used.
        int size = entries.size() - 1;
        results.clear();
        if (entries.isEmpty())
        {
            return;
        }
        if (unsorted)
        {
            entries.sort((a, b) -> Double.compare(a.distance, b.distance));
            unsorted = false;
        }
        if (end < entries.get(0).distance)
        {
            // The circle is on the left side of the line.
            return;
        }
        if (begin > entries.get(size).distance)
        {
            // The circle is on the right side of the line.
            return;
        }
        // binary search to locate the begin position of the range
        int index = entries.size() / 2;
        int step = entries.size() / 4;
        // Halving steps from the middle narrow the start; the loop stops once step reaches 1, e.g.
        // 16 entries start at index 8 and move by 4 then 2, and with fewer than 8 entries no step
        // is taken, so the two linear walks below finish the job.
        while (step > 1)
        {
            if (entries.get(index).distance < begin)
            {
                index += step;
            }
            else
            {
                index -= step;
            }
            step /= 2;
        }
        // The walks move back while entries lie beyond begin and then forward past entries below
        // it, leaving index on an entry whose projection is not below begin, the first candidate
        // of the range.
        while (index > 0 && entries.get(index).distance > begin)
        {
            index--;
        }
        while (index < size && entries.get(index).distance < begin)
        {
            index++;
        }
        int beginIndex = index;
        float distanceToDirection = 0;
        float radiusSquare = radius * radius;
        start:
        while (index <= size && entries.get(index).distance < end)
        {

            // A projection inside the interval only makes a point a candidate; the squared
            // distance to the query decides, and a point exactly at the radius is excluded because
            // the comparison is strict.
            distanceToDirection = FVector3.sub(entries.get(index).position, point).getLength2();
            if (distanceToDirection < radiusSquare)
            {
                results.appendInt(entries.get(index).index);
            }
            index++;

            if (index > size)
            {
                break start;
            }

        }
    }

}
