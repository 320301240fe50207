/*
 * Describes a solid made by sweeping a profile along a directrix curve between two end points, and
 * turns it into a mesh or bounds through SweepMeshBuilder. The builder tessellates the directrix
 * into points and derives one unit tangent per segment. For each point it returns a transform that
 * places the profile there, turned so its Z axis follows the path. Whether the directrix closes on
 * itself decides both the caps and how tangents are blended at the ends.
 */
package com.aspose.threed;

public class SweptAreaSolid extends Entity implements IMeshConvertible
{
    private Profile shape;

    public Profile getShape()
    {
        return shape;
    }

    public void setShape(Profile value)
    {
        shape = value;
    }

    private Curve directrix;

    public Curve getDirectrix()
    {
        return directrix;
    }

    public void setDirectrix(Curve value)
    {
        directrix = value;
    }

    private EndPoint startPoint;

    public EndPoint getStartPoint()
    {
        // Returns a copy, so editing the returned value leaves the stored end point unchanged; the
        // setter copies into the instance the constructor created, so the field is never null.
        return Struct.byVal(startPoint);
    }

    public void setStartPoint(EndPoint value)
    {
        startPoint.copyFrom(value);
    }

    private EndPoint endPoint;

    public EndPoint getEndPoint()
    {
        return Struct.byVal(endPoint);
    }

    public void setEndPoint(EndPoint value)
    {
        endPoint.copyFrom(value);
    }

    /**
     * Convert the sweep to mesh.
     */
    @Override
    public Mesh toMesh()
    {
        // Only the directrix is checked here; the profile is passed to the builder unchecked.
        if (getDirectrix() == null)
            throw new IllegalStateException("Directrix is not specified.");
        SweepMeshBuilder builder = new SweepMeshBuilder(this);
        return builder.createMesh();
    }

    /** 
     Get bounding box.
     
     @param globalTransform Transform of the object.
     @return The bounding box.
    */     
    @Override
    final BoundingBox computeBoundingBox(Matrix4 globalTransform)
    {
        // A new builder is made on each call, so the bounds are recomputed from the current shape
        // and directrix every time.
        SweepMeshBuilder builder = new SweepMeshBuilder(this);
        return builder.computeBounds(globalTransform);
    }

    public SweptAreaSolid()
    {
        startPoint = new EndPoint();
        endPoint = new EndPoint();
    }

    /**
     * reset must run before getStepCount or getTransform, because it fills directrixPoints and
     * tangents and sets closed.
     */
    static final class SweepMeshBuilder extends SweepBase
    {
        private SweptAreaSolid owner;
        private PointCollector directrixPoints;
        private PointCollector tangents;
        private boolean closed;

        public SweepMeshBuilder(SweptAreaSolid owner)
        {
            super(owner.getShape());
            directrixPoints = PointCollector.ofZeros();
            tangents = PointCollector.ofZeros();
            this.owner = owner;
        }

        /**
         Determine if the mesh builder needs to create caps for the polygon mesh. Caps will be created when the directrix is
         not a closed loop.
        */
        @Override
        protected final boolean hasCaps()
        {
            if ((!this.closed))
                return true;

            return false;
        }

        @Override
        protected final void reset()
        {
            PolylineBuilder pathAppender = PolylineBuilder.of(directrixPoints);
            owner.getDirectrix().tessellate(owner.getStartPoint(), owner.getEndPoint(), null, pathAppender);
            // Merging points within 1e-10 of each other keeps tangents from being built on
            // zero-length segments.
            pathAppender.removeDuplicates(1e-10d);
            if ((this.directrixPoints.count < 2))
                throw new IllegalStateException("Directrix is invalid.");
            // First and last points closer than 1e-6 mark the path as a loop.
            this.closed = Vector3.sub(this.directrixPoints.getVector3(0), this.directrixPoints.getVector3(this.directrixPoints.count - 1)).getLength() < 1e-6;
            this.sweepAxis.copyFrom(Vector3.getUnitZ());
            // There is one tangent per segment, so 5 points give 4 tangents; each point is a step.
            int count = this.directrixPoints.count - 1;
            for (int i = 0; i < count; i++)
            {
                Vector3 tangent = Vector3.sub(
                        this.directrixPoints.getVector3(i + 1),
                        this.directrixPoints.getVector3(i)
                );
                this.tangents.addPoint3Vector(tangent.normalize());
            }
        }

        /**
         Get the count of points on the directrix.
        */
        @Override
        protected final int getStepCount()
        {
            return this.directrixPoints.count;
        }

        /**
         Get the transform in world space for the specified step.
        */
        @Override
        protected final Matrix4 getTransform(int i, int lastIndex)
        {
            Vector3 normal = new Vector3();
            int segmentCount = this.tangents.count;
            if (this.closed)
            {
                // On a loop the direction at a point averages the segments before and after it,
                // wrapping around. With 4 segments, i = 0 pairs segment 3 with segment 0, and i =
                // 4 maps to index 0 and pairs 3 with 0 again.
                int index = i;
                int prevIndex = i - 1;
                if (index == segmentCount)
                    index = 0;
                if (prevIndex == -1)
                    prevIndex = segmentCount - 1;
                normal.copyFrom(Vector3.add(this.tangents.getVector3(prevIndex), this.tangents.getVector3(index)).normalize());
            }
            else
            {
                // Open paths use the first segment's tangent at the start, the last segment's
                // tangent at the end, and the average of the two adjoining segments at every point
                // between.
                if (i == 0)
                    normal.copyFrom(this.tangents.getVector3(0));
                else if (i == segmentCount)
                    normal.copyFrom(this.tangents.getVector3(this.tangents.count - 1));
                else
                    normal.copyFrom(Vector3.add(this.tangents.getVector3(i), this.tangents.getVector3(i - 1)).normalize());
            }
            // The rotation turns the sweep axis (unit Z) onto that direction and is applied before
            // the translation to the point.
            Quaternion align = Quaternion.fromRotation(this.sweepAxis, normal);
            return Matrix4.mul(Matrix4.translate(this.directrixPoints.getVector3(i)), align.toMatrix());
        }
    }
}
