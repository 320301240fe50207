/*
 * Sweeps each entry of a 2D profile through a sequence of transforms supplied by a subclass,
 * either to build a mesh or to estimate a bounding box. Each public method first calls reset, then
 * reads getStepCount, then calls getTransform once per step in order, so subclasses may keep
 * per-sweep state between those calls. createMesh lays down one ring of control points per step
 * for every profile entry. It joins consecutive rings with quads and, when hasCaps allows, closes
 * the first and last rings with polygons. Both methods shorten the profile's point collectors in
 * place when the first and last points match.
 */
package com.aspose.threed;

import java.util.ArrayList;

abstract class SweepBase
{
    /**
     * The profile's entries are read directly, and both public methods change their point counts
     * in place.
     */
    private Profile profile;
    
    /**
     * createMesh overwrites this with the normalized normal of each outline before generating its
     * geometry. computeBounds never sets it.
     */
    protected Vector3 sweepAxis;
    
    /**
     * Set to steps - 1 in createMesh. The cap code uses it to find the first control point of the
     * last ring.
     */
    protected int lastIndex;
    
    /**
     * sweepAxis is created before the null check. A null profile throws IllegalStateException, not
     * NullPointerException.
     */
    public SweepBase(final Profile area) {
        this.sweepAxis = new Vector3();
        this.profile = area;
        if (area == null) {
            throw new IllegalStateException("Swept area is not specified.");
        }
    }
    
    /**
     * Called at the start of both public methods, before getStepCount and getTransform.
     */
    protected abstract void reset();
    
    /**
     * The number of transforms, which is also the number of rings per profile entry.
     */
    protected abstract int getStepCount();
    
    /**
     * Returning false drops both end caps, leaving only the side walls.
     */
    protected boolean hasCaps() {
        return true;
    }
    
    /**
     * Called with each index from 0 to total - 1 in ascending order, right after reset.
     */
    protected abstract Matrix4 getTransform(final int index, final int total);
    
    /**
     * Transforms a sample of the profile points by matrix * step transform and merges them into a
     * box that starts out null. The box can be smaller than the full sweep, because sampling may
     * skip the last step and the last points. With no profile entries or no steps, the null box is
     * returned.
     */
    public final BoundingBox computeBounds(final Matrix4 matrix) {
        this.reset();
        final int steps = this.getStepCount();
        final BoundingBox bounds = BoundingBox.getNull();
        final Matrix4[] matrices = (Matrix4[]) ArrayFactory.matrix4Factory.create(steps);
        for (int i = 0; i < steps; ++i) {
            matrices[i] = Struct.byVal(this.getTransform(i, steps));
        }
        final ProfileData[] profiles = this.profile.getEntries();
        for (final ProfileData pd : profiles) {
            final PointCollector points = pd.points;
            // Comparing the first and last points strips a closing duplicate by lowering the
            // collector's count. This mutation persists into later calls.
            final boolean hasClosePoint = points.getVector(0).equals(points.getVector(points.count - 1));
            if (hasClosePoint) {
                --points.count;
            }
            final int pointCount = points.count;
            // Only a sample of the steps and points is used to estimate the bounds
            int stepIncrement;
            // For example, steps = 50 gives an increment of 5, so k takes 0, 5, …, 45 and step 49
            // is never sampled. steps = 7 gives 3, so k takes 0, 3, 6.
            if (steps > 300) {
                stepIncrement = steps / 100;
            }
            else if (steps > 30) {
                stepIncrement = steps / 10;
            }
            else if (steps > 6) {
                stepIncrement = steps / 2;
            }
            else {
                stepIncrement = 1;
            }
            // Samples about every tenth point, but never denser than every second. For 25 points
            // pj = 2, so j takes 0, 2, …, 24. For 5 points it takes 0, 2, 4.
            final int pj = Math.max(2, pointCount / 10);
            for (int k = 0; k < steps; k += stepIncrement) {
                for (int j = 0; j < pointCount; j += pj) {
                    // matrix is applied after the step transform.
                    bounds.merge(Matrix4.mul(Matrix4.mul(matrix, matrices[k]), points.getVector(j)));
                }
            }
        }
        return bounds;
    }
    
    /**
     * All profile entries share one mesh. Each entry's control points follow the previous entry's,
     * and its faces index from that entry's own start offset.
     */
    public final Mesh createMesh() {
        final Mesh mesh = new Mesh();
        this.reset();
        final ProfileData[] profiles = this.profile.getEntries();
        final int steps = this.getStepCount();
        final Matrix4[] matrices = (Matrix4[]) ArrayFactory.matrix4Factory.create(steps);
        for (int i = 0; i < steps; ++i) {
            matrices[i] = Struct.byVal(this.getTransform(i, steps));
        }
        for (int t = 0; t < profiles.length; ++t) {
            final PointCollector path = profiles[t].points;
            final PointCollector[] holePaths = profiles[t].pointBuckets;
            // Offset of this entry's first control point. Every index added below for this entry
            // is relative to it.
            final int start = mesh.controlPoints.size();
            final boolean hasClosePoint = path.getVector(0).equals(path.getVector(path.count - 1));
            if (hasClosePoint) {
                --path.count;
            }
            // An outline with two or fewer points, counted after the closing duplicate is
            // stripped, produces no geometry at all, holes included.
            if (path.count > 2) {
                // Size of one ring: outline points plus all hole points. For example, a 4-point
                // outline with one 3-point hole gives 7.
                int vertexNum = path.count;
                if (holePaths != null) {
                    for (int k = 0; k < holePaths.length; ++k) {
                        final PointCollector holePath = holePaths[k];
                        // A hole's closing duplicate is only stripped when the hole has more than
                        // 3 points; shorter holes keep all their points.
                        if (holePath.count > 3) {
                            final Vector3 st = holePath.getVector3(0);
                            final Vector3 end = holePath.getVector3(holePath.count - 1);
                            if (st.equals(end)) {
                                --holePath.count;
                            }
                        }
                        vertexNum += holePath.count;
                    }
                }
                this.sweepAxis.copyFrom(ValueHelpers.polygonNormal(path).normalize());
                // A normal with negative z flips the winding of the outline walls and swaps the
                // cap orientation.
                final boolean needToReverse = this.sweepAxis.z < 0.0;
                this.lastIndex = steps - 1;
                // Ring s occupies indices start + s * vertexNum onward, outline first and then
                // each hole in order. With vertexNum = 7, ring 2 starts at start + 14.
                for (int s = 0; s < steps; ++s) {
                    final Matrix4 m = Struct.byVal(matrices[s]);
                    for (int pi = 0; pi < path.count; ++pi) {
                        final Vector4 prt = Matrix4.mul(m, path.getVector(pi));
                        mesh.controlPoints.addVector(prt);
                    }
                    if (holePaths != null) {
                        for (int k2 = 0; k2 < holePaths.length; ++k2) {
                            final PointCollector holePath2 = holePaths[k2];
                            for (int ii = 0; ii < holePath2.count; ++ii) {
                                mesh.controlPoints.addVector(Matrix4.mul(m, holePath2.getVector(ii)));
                            }
                        }
                    }
                }
                for (int s = 1; s < steps; ++s) {
                    // Ring offsets relative to start. With vertexNum = 7 and s = 1, lastSeg = 0
                    // and next = 7.
                    final int lastSeg = (s - 1) * vertexNum;
                    final int next = lastSeg + vertexNum;
                    addSideQuads(mesh, path, true, needToReverse, lastSeg, next, start);
                    // Hole points sit after the outline inside each ring, so hole walls begin
                    // count points in.
                    int holeStart = start + path.count;
                    if (holePaths != null) {
                        for (int k2 = 0; k2 < holePaths.length; ++k2) {
                            final PointCollector holePath3 = holePaths[k2];
                            // A hole's walls face into the hole, so they turn against its own winding.
                            addSideQuads(mesh, holePath3, true, ValueHelpers.polygonNormal(holePath3).z > 0.0, lastSeg, next, holeStart);
                            holeStart += holePath3.count;
                        }
                    }
                }
                // Caps use only the first and last rings.
                if (this.hasCaps()) {
                    if (holePaths == null || holePaths.length <= 0) {
                        // Without holes each cap is one polygon. The last ring keeps the outline
                        // order unless it is reversed, and the first ring takes the opposite
                        // order, so the two caps face away from each other.
                        final int first = start;
                        final boolean reverse = needToReverse;
                        final PointCollector outline = path;
                        final Mesh mesh2 = mesh;
                        final SweepBase self = this;
                        final int[] face = new int[outline.count];
                        // For example, 4 points and 3 steps give lastIndex 2, so the last cap uses
                        // start + 8 through start + 11.
                        final int lastFirst = self.lastIndex * face.length + first;
                        for (int j = 0; j < face.length; ++j) {
                            face[j] = j + lastFirst;
                        }
                        if (reverse) {
                            ArrayUtils.reverseInts(face, 0, face.length);
                        }
                        mesh2.addPolygon(face);
                        for (int j = 0; j < face.length; ++j) {
                            face[j] = j + first;
                        }
                        if (!reverse) {
                            ArrayUtils.reverseInts(face, 0, face.length);
                        }
                        mesh2.addPolygon(face);
                    }
                    else {
                        final int first = start;
                        final PointCollector[] holes = holePaths;
                        final boolean reverse2 = needToReverse;
                        final PointCollector outline = path;
                        final Mesh mesh2 = mesh;
                        final SweepBase self = this;
                        int faceCount = outline.count;
                        for (int j = 0; j < holes.length; ++j) {
                            faceCount += holes[j].count;
                        }
                        // faceCount equals vertexNum, so this is the first index of the last ring.
                        final int lastFirst2 = self.lastIndex * faceCount + first;
                        int totalVertexCount = outline.size();
                        for (int j = 0; j < holes.length; ++j) {
                            totalVertexCount += holes[j].count;
                        }
                        final PointCollector temp = new PointCollector();
                        temp.setCount(totalVertexCount);
                        // temp stores the outline and then each hole in ring order. Triangle
                        // indices from the triangulation are therefore ring-local offsets that can
                        // be shifted straight onto either ring.
                        outline.copyRangeTo(temp, 0, outline.count);
                        int fillStart = outline.count;
                        final int[] outlineIndices = ValueHelpers.range(0, outline.size());
                        final int[][] holeIndices = new int[holes.length][];
                        for (int u = 0; u < holes.length; ++u) {
                            holes[u].copyRangeTo(temp, fillStart, holes[u].count);
                            holeIndices[u] = ValueHelpers.range(fillStart, holes[u].size() + fillStart);
                            fillStart += holes[u].count;
                        }
                        // The outline with its holes is triangulated once, and the same triangles
                        // are reused for both caps.
                        final PolygonData pd = new PolygonData(temp, false);
                        pd.addPolygon(OffsetIndex.wrap(outlineIndices), holeIndices);
                        final ArrayList<int[]> ordered = pd.getTriangles();
                        final int[] face2 = new int[3];
                        for (int v = 0; v < ordered.size(); ++v) {
                            final int[] t2 = ordered.get(v);
                            // Swapping the second and third indices flips a triangle's winding.
                            if (reverse2) {
                                face2[0] = t2[0] + lastFirst2;
                                face2[1] = t2[2] + lastFirst2;
                                face2[2] = t2[1] + lastFirst2;
                            }
                            else {
                                face2[0] = t2[0] + lastFirst2;
                                face2[1] = t2[1] + lastFirst2;
                                face2[2] = t2[2] + lastFirst2;
                            }
                            mesh2.addPolygon(face2);
                        }
                        // The first ring applies the opposite index order to the last ring, so the
                        // two caps point outward from each other.
                        for (int v = 0; v < ordered.size(); ++v) {
                            final int[] t2 = ordered.get(v);
                            if (reverse2) {
                                face2[0] = t2[0] + first;
                                face2[1] = t2[1] + first;
                                face2[2] = t2[2] + first;
                            }
                            else {
                                face2[0] = t2[0] + first;
                                face2[1] = t2[2] + first;
                                face2[2] = t2[1] + first;
                            }
                            mesh2.addPolygon(face2);
                        }
                    }
                }
            }
        }
        return mesh;
    }
    
    /**
     * Adds one quad per outline edge between ring p1 and ring p2. j is the previous point,
     * wrapping from 0 to count - 1, so the loop also closes the last edge. For example, with count
     * 4 and i = 0, j = 3 and the quad is p1+3, p1+0, p2+0, p2+3, all plus start.
     */
    private static void addSideQuads(final Mesh mesh, final PointCollector path, final boolean closed, final boolean reverse, final int p1, final int p2, final int start) {
        final int[] face = new int[4];
        for (int i = 0; i < path.count; ++i) {
            int j = i - 1;
            if (j == -1) {
                j = path.count - 1;
            }
            face[0] = p1 + j + start;
            face[1] = p1 + i + start;
            face[2] = p2 + i + start;
            face[3] = p2 + j + start;
            // The reverse flag passes to appendPolygon, which controls the order the quad is added
            // in.
            mesh.polygons.appendPolygon(face, 0, 4, reverse);
        }
    }
}
