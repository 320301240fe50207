package com.aspose.threed;

/**
 * This class is used to compute Tangent/Binormal vectors
 */
final class TangentGenerator {
    private double smoothingAngle;
    private ProjectionIndex pointGrid;
    private float tolerance;
    private VertexElementNormal normalElement;

    /**
     * Retrieve the normal element that is used in the tangent calculation.
     *
     * @return the normal element that is used in the tangent calculation.
     */

    public final VertexElementNormal getNormalElement() {
        return normalElement;
    }

    /**
     * Initialize the TangentGenerator with a 45 degree smoothing angle and no neighbor grid. The grid and its hit
     * test tolerance will be created from the mesh when the tangents are computed.
     */

    public TangentGenerator() {
        try {
            // The default smoothing angle is stored in radians for use with Math.cos.
            this.smoothingAngle = MathUtils.toRadian(45f);
            this.pointGrid = null;
            this.tolerance = 1e-7f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Generate the tangent/binormal and normalize it
     *
     * @param mesh         the polygon mesh
     * @param normalStore  CurveData containing normal data. The N/T/B are three orthogonal axes of per-vertex data.
     * @param uvStore      CurveData containing uv data. The U and V are two orthogonal axes of per-vertex data.
     * @param tangentOut   Out result of generated tangents
     * @param binormalOut  Out result of generated binormals
     */
    public final void computeTangents(Mesh mesh, CurveData normalStore,
                                      CurveData uvStore, CurveData[] tangentOut, CurveData[] binormalOut) {
        // This counts control points, not polygons. All per-vertex arrays are indexed by control
        // point.
        int polyCount = mesh.controlPoints.count;
        normalStore.size();

        boolean[] processed = new boolean[mesh.controlPoints.count];
        PointCollector vertexData = mesh.controlPoints;
        ListHolder normals = normalStore.asList();
        CurveData uvs = uvStore;
        // The initial capacity of 10 is only a starting size. The resize below makes one slot per
        // control point.
        ListHolder tangents = CurveData.ofVector3(10).asList();
        ListHolder binormals = CurveData.ofVector3(10).asList();
        tangents.resize(polyCount);
        binormals.resize(polyCount);

        int triangleCount = mesh.getPolygonCount();
        for (int ti = 0; ti < triangleCount; ti++) {
            int[] triangle = mesh.polygons.getPolygon(ti);
            if (triangle.length < 3) {
                // Skip lines and point primitives
                for (int i = 0; i < triangle.length; i++) {
                    int vi = triangle[i];
                    // Corners of lines and points get NaN vectors and are marked processed, so the
                    // smoothing pass never uses them as a reference or merges them.
                    processed[vi] = true;
                    tangents.set(vi, new FVector3(Float.NaN, Float.NaN, Float.NaN));
                    binormals.set(vi, new FVector3(Float.NaN, Float.NaN, Float.NaN));
                }
            } else {
                int i0 = triangle[0];
                int i1 = triangle[1];
                int i2 = triangle[2];
                FVector3 edge1 = (FVector3.sub(vertexData.getFVector3(i1), vertexData.getFVector3(i0)));
                FVector3 edge2 = (FVector3.sub(vertexData.getFVector3(i2), vertexData.getFVector3(i0)));
                float deltaU1 = uvs.getVector2(i1).x - uvs.getVector2(i0).x;
                float deltaV1 = uvs.getVector2(i1).y - uvs.getVector2(i0).y;
                float deltaU2 = uvs.getVector2(i2).x - uvs.getVector2(i0).x;
                float deltaV2 = uvs.getVector2(i2).y - uvs.getVector2(i0).y;
                // A negative UV-space determinant means the triangle's UVs are mirrored, so both
                // basis vectors are flipped to keep their handedness consistent. It is computed
                // before the fallback below, so all-zero deltas give a product of 0 and keep the
                // multiplier at 1.
                float areaMultiplier = ((deltaU2 * deltaV1 - deltaU1 * deltaV2) < 0.0f) ? (-1.0f) : 1.0f;
                // Degenerate UVs: fall back to a default UV basis
                if (0.0f == deltaU1 && 0.0f == deltaV1 && 0.0f == deltaU2 && 0.0f == deltaV2) {
                    deltaU1 = 0f;
                    deltaV1 = 1f;
                    deltaU2 = 1f;
                    deltaV2 = 0f;
                }
                FVector3 tangent1 = new FVector3();
                FVector3 binormal1 = new FVector3();
                tangent1.x = (edge2.x * deltaV1 - edge1.x * deltaV2) * areaMultiplier;
                tangent1.y = (edge2.y * deltaV1 - edge1.y * deltaV2) * areaMultiplier;
                tangent1.z = (edge2.z * deltaV1 - edge1.z * deltaV2) * areaMultiplier;
                binormal1.x = (edge2.x * deltaU1 - edge1.x * deltaU2) * areaMultiplier;
                binormal1.y = (edge2.y * deltaU1 - edge1.y * deltaU2) * areaMultiplier;
                binormal1.z = (edge2.z * deltaU1 - edge1.z * deltaU2) * areaMultiplier;

                // Only the first three corners define the basis, but every corner of the polygon
                // receives it. A control point shared by several polygons keeps the value written
                // by the last polygon that visits it.
                for (int i = 0; i < triangle.length; i++) {
                    int vi = triangle[i];

                    // Subtract the part along the vertex normal so the tangent lies in the surface
                    // plane. If the tangent is zero or parallel to the normal, normalizing can
                    // yield NaN or infinite components.
                    FVector3 tempVector3 = FVector3.sub(tangent1, FVector3.mul(normals.get(vi),
                            tangent1.dot(normals.get(vi)))).normalize();
                    FVector3 binormalVector = FVector3.sub(binormal1, FVector3.mul(normals.get(vi),
                            binormal1.dot(normals.get(vi)))).normalize();
                    // A component is invalid when it is infinite or NaN
                    boolean tempValidated = !(isInvalid(tempVector3.x) || isInvalid(tempVector3.y) || isInvalid(tempVector3.z));
                    boolean binormalValidated = !(isInvalid(binormalVector.x) || isInvalid(binormalVector.y) || isInvalid(binormalVector.z));

                    // When exactly one vector is unusable, rebuild it from the other and the
                    // normal. When both are unusable, they are stored as they are.
                    if (tempValidated != binormalValidated) {
                        if (!tempValidated) {
                            tempVector3.copyFrom(normals.get(vi).cross(binormalVector));
                            tempVector3.normalize();
                        } else {
                            binormalVector.copyFrom(tempVector3.cross(normals.get(vi)));
                            binormalVector.normalize();
                        }
                    }

                    tangents.set(vi, Struct.byVal(tempVector3));
                    binormals.set(vi, Struct.byVal(binormalVector));
                }
            }
        }

        // Build a grid if the user doesn't provide one
        ProjectionIndex grid = null;
        // This local value shadows the field and is used only with a grid the caller supplied.
        float tolerance = 1e-7f;
        if (this.pointGrid != null) {
            grid = this.pointGrid;
            tolerance = this.tolerance;
        }
        if (grid == null) {
            grid = new ProjectionIndex(vertexData.size());
            for (int i = 0; i < polyCount; i++) {
                grid.add(vertexData.getFVector3(i), i);
            }
            BoundingBox bound = mesh.getBoundingBox();
            Vector3 diagonal = (Vector3.sub(bound.getMaximum(), bound.getMinimum()));
            // The hit-test radius is 0.0001 of the bounding-box diagonal. For example, a diagonal
            // of length 10 gives 0.001.
            tolerance = (float) diagonal.getLength() * 0.0001f;
        }

        // traverse all vertices
        IndexList hits = new IndexList();
        // With the default 45° angle this is about 0.7071. Neighbours whose tangent or binormal
        // deviates more than that keep their own values.
        double cosAngleThreshold = Math.cos(this.smoothingAngle);
        IndexList touched = new IndexList();
        for (int i = 0; i < polyCount; i++) {
            if (processed[i]) {
                continue;
            }

            FVector3 position = vertexData.getFVector3(i);
            FVector3 referenceNormal = normals.get(i);
            FVector3 referenceTangent = tangents.get(i);
            FVector3 referenceBinormal = binormals.get(i);
            touched.clear();

            // locate all the points that have the same position as point[I]
            grid.findNear(position, tolerance, hits);

            // the reference shell is always included. (not mandatory because we iterate through ALL vertices, but let's be sure.
            touched.resize(hits.size() + 5);
            touched.appendInt(i);
            // Check if the normals and tangents of the hits are ok
            for (int j = 0; j < hits.size(); j++) {
                int iOther = hits.values[j];
                if (processed[iOther]) {
                    continue;
                }
                // Normals must match almost exactly, since 0.9999 is under one degree. Tangents
                // and binormals only need to fall within the smoothing angle.
                if ((normals.get(iOther).dot(referenceNormal) < 0.9999f) || (tangents.get(iOther).dot(referenceTangent) < cosAngleThreshold)
                        || (binormals.get(iOther).dot(referenceBinormal) < cosAngleThreshold)) {
                    continue;
                }

                // From this point we can accept the vertex somehow in fact, BUT we must avoid redundant processing.
                touched.appendInt(iOther);
                // Tag the vertex, and make sure other shells we split from the other do not consider it for writing
                processed[iOther] = true;
            }

            // Now we have the complete touched array in the touched array
            // Write in all the vertices in the touched array.
            FVector3 tnew = new FVector3(0, 0, 0);
            FVector3 bnew = new FVector3(0, 0, 0);
            for (int j = 0; j < touched.size(); j++) {
                // Summing and then normalizing gives every merged vertex an equal-weight average
                // direction.
                tnew.copyFrom(FVector3.add(tnew, tangents.get(touched.values[j])));
                bnew.copyFrom(FVector3.add(bnew, binormals.get(touched.values[j])));
            }
            tnew.copyFrom(tnew.normalize());
            bnew.copyFrom(bnew.normalize());
            for (int j = 0; j < touched.size(); j++) {
                tangents.set(touched.values[j], Struct.byVal(tnew));
                binormals.set(touched.values[j], Struct.byVal(bnew));
            }
        }
        // Results are returned through the first slot of each caller-supplied array.
        tangentOut[0] = tangents.getStore();
        binormalOut[0] = binormals.getStore();
    }

    private static boolean isInvalid(double value) {
        return Double.isInfinite(value) || Double.isNaN(value);
    }
}
