package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Half-edge triangle mesh the boolean operations work on. Triangle p owns the half-edges 3p, 3p + 1
 * and 3p + 2, running from its corner j to corner j + 1; each half-edge is an HalfEdge of origin,
 * target, twin and polygon. Vertices are welded by position, and triangles wind counter-clockwise
 * seen from outside, so a closed mesh has outward face normals.
 */
final class MeshTopology {
    /** Sort entry of a triangle or a half-edge: by key, then by index. */
    static final class Entry implements Struct<Entry>, Serializable, Comparable<Entry> {
        public long key;
        public int index;
        static final long serialVersionUID = 1L;

        public Entry() {
        }

        public Entry(long key, int index) {
            this.key = key;
            this.index = index;
        }

        @Override
        public Entry clone() {
            return new Entry(key, index);
        }

        @Override
        public void copyFrom(Entry from) {
            if (from != null) {
                key = from.key;
                index = from.index;
            }
        }

        @Override
        public int compareTo(Entry o) {
            int r = Long.compare(key, o.key);
            return r != 0 ? r : Integer.compare(index, o.index);
        }
    }

    /** Added to the mesh ids of the second operand's polygons in a result, keeping them apart from the first's. */
    static final int sourceIdOffset = 0x10000;

    final TemplateList<FVector3> vertices = new TemplateList<>();
    final TemplateList<HalfEdge> edges = new TemplateList<>();
    /** Per vertex, the corner-angle weighted normal of the triangles around it; breaks ties in the crossing tests. */
    final TemplateList<FVector3> normals = new TemplateList<>();
    /** Per triangle, its unit normal. */
    final TemplateList<FVector3> faceNormals = new TemplateList<>();
    BoundingBox bounds = new BoundingBox();
    /** Distance under which two points count as one. */
    float tolerance;
    /** Per triangle, the polygon it comes from (items); per corner data (level values per point). */
    final NodeState state = new NodeState(0);
    /** Triangle boxes, and the same boxes stretched along z, as leaves in the order of the triangles' Morton codes. */
    private BoundingBoxTree boxes;
    private BoundingBoxTree columns;
    /** Triangle of each leaf. */
    private int[] order;

    final boolean isEmpty() {
        return edges.size() == 0;
    }

    final int polygonCount() {
        return edges.size() / 3;
    }

    /** Twin pairs the half-edges make when each has a twin. */
    final int pairedEdgeCount() {
        return edges.size() / 2;
    }

    private HalfEdge edge(int index) {
        return (HalfEdge) edges.elements[index];
    }

    private FVector3 vertex(int index) {
        return (FVector3) vertices.elements[index];
    }

    /** The mesh's polygons as triangles, its control points moved by the transform (none if null). */
    static MeshTopology fromMesh(Mesh mesh, Matrix4 transform) {
        MeshTopology ret = new MeshTopology();
        HashMap<FVector3, Integer> welded = new HashMap<>();
        List<Vector4> points = mesh.getControlPoints();
        int[] remap = new int[points.size()];
        for (int i = 0; i < remap.length; i++) {
            Vector4 p = transform == null ? points.get(i) : Matrix4.mul(transform, points.get(i));
            // adding 0 turns -0 into 0, which hashes the same
            FVector3 v = new FVector3((float) p.x + 0.0f, (float) p.y + 0.0f, (float) p.z + 0.0f);
            Integer index = welded.get(v);
            if (index == null) {
                welded.put(v, index = ret.vertices.size());
                ret.vertices.add(v);
            }
            remap[i] = index;
        }
        int polygon = 0;
        for (int[] face : mesh) {
            int[] loop = new int[face.length];
            for (int j = 0; j < loop.length; j++)
                loop[j] = remap[face[j]];
            ret.addPolygon(Arrays.asList(loop), null, new PolygonReference(0, -1, polygon++));
        }
        ret.finish();
        return ret;
    }

    /** Source triangles refer to themselves, so a result can trace its triangles back to them. */
    private void finish() {
        for (int i = 0; i < polygonCount(); i++)
            ((PolygonReference) state.items.elements[i]).objectId = i;
        sortEdges();
        rebuildIndex();
    }

    /**
     * The closed box of the half space behind the plane (points p with normal . p &lt;= distance), large
     * enough to hold the part of source behind it. Subtracting it from source keeps the side the
     * normal points to.
     */
    static MeshTopology cut(MeshTopology source, Vector3 normal, float distance) {
        MeshTopology ret = new MeshTopology();
        if (source.isEmpty())
            return ret;
        FVector3 n = new FVector3(normal).normalize();
        FVector3 u = n.cross(Math.abs(n.x) < 0.9f ? new FVector3(1, 0, 0) : new FVector3(0, 1, 0)).normalize();
        FVector3[] axes = {u, n.cross(u), n};
        float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < source.vertices.size(); i++) {
            for (int k = 0; k < 3; k++) {
                float d = axes[k].dot(source.vertex(i));
                lo[k] = Math.min(lo[k], d);
                hi[k] = Math.max(hi[k], d);
            }
        }
        float margin = 1 + Math.max(hi[0] - lo[0], Math.max(hi[1] - lo[1], hi[2] - lo[2]));
        float[][] range = {{lo[0] - margin, hi[0] + margin}, {lo[1] - margin, hi[1] + margin}, {Math.min(lo[2], distance) - margin, distance}};
        for (int i = 0; i < 8; i++) {
            FVector3 p = new FVector3();
            for (int k = 0; k < 3; k++)
                p = FVector3.add(p, FVector3.mul(axes[k], range[k][i >> k & 1]));
            ret.vertices.add(p);
        }
        // corner i has bit k set on the high side of axis k; every face winds counter-clockwise seen from outside
        int[][] faces = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}};
        for (int f = 0; f < faces.length; f++)
            ret.addPolygon(Arrays.asList(faces[f]), null, new PolygonReference(0, -1, f));
        ret.finish();
        return ret;
    }

    /**
     * Whether the mesh, moved by the transform (none if null), is closed and manifold: every edge joins
     * exactly two triangles running opposite ways, and the triangles around each vertex make one fan.
     */
    static boolean checkManifold(Mesh mesh, Matrix4 transform) {
        MeshTopology t = fromMesh(mesh, transform);
        if (t.isEmpty())
            return false;
        HashMap<Long, Integer> uses = new HashMap<>();
        int[] outgoing = new int[t.vertices.size()];
        for (int i = 0; i < t.edges.size(); i++) {
            HalfEdge e = t.edge(i);
            if (e.twin < 0)
                return false;
            uses.merge(VertexIndexBuffer.pack(Math.min(e.origin, e.target), Math.max(e.origin, e.target)), 1, Integer::sum);
            outgoing[e.origin]++;
        }
        for (int count : uses.values())
            if (count != 2)
                return false;
        boolean[] seen = new boolean[outgoing.length];
        for (int i = 0; i < t.edges.size(); i++) {
            int v = t.edge(i).origin;
            if (seen[v])
                continue;
            seen[v] = true;
            // turn around the vertex: the edge before this one in its triangle ends at v, its twin starts there
            int steps = 0, e = i;
            do {
                e = t.edge(3 * (e / 3) + (e + 2) % 3).twin;
                steps++;
            } while (e != i && steps <= outgoing[v]);
            if (steps != outgoing[v])
                return false;
        }
        return true;
    }

    /**
     * The triangles as a mesh. Vertices at one position (a boolean result holds copies of a vertex, and
     * of crossings met from both sides) become one control point, and triangles that shrink to a line
     * by this are left out.
     */
    final Mesh toMesh() {
        Mesh mesh = new Mesh();
        HashMap<FVector3, Integer> welded = new HashMap<>();
        int[] remap = new int[vertices.size()];
        for (int i = 0; i < remap.length; i++) {
            FVector3 p = vertex(i);
            Integer index = welded.get(p);
            if (index == null) {
                welded.put(p, index = welded.size());
                mesh.addControlPoint(p.x, p.y, p.z);
            }
            remap[i] = index;
        }
        for (int i = 0; i < polygonCount(); i++) {
            int a = remap[edge(3 * i).origin], b = remap[edge(3 * i + 1).origin], c = remap[edge(3 * i + 2).origin];
            if (a != b && b != c && c != a)
                mesh.createPolygon(a, b, c);
        }
        return mesh;
    }

    /** Pairs each canonical half-edge of the other mesh with the triangles of this mesh its box meets: (edge, triangle). */
    final VertexIndexBuffer intersectEdges(MeshTopology other) {
        VertexIndexBuffer result = new VertexIndexBuffer();
        if (boxes == null)
            return result;
        int[] canonical = new int[other.edges.size()];
        int count = 0;
        for (int i = 0; i < canonical.length; i++)
            if (other.edge(i).isCanonical())
                canonical[count++] = i;
        BoundingBox[] edgeBoxes = new BoundingBox[count];
        for (int i = 0; i < count; i++) {
            HalfEdge e = other.edge(canonical[i]);
            edgeBoxes[i] = new BoundingBox();
            edgeBoxes[i].merge(other.vertex(e.origin));
            edgeBoxes[i].merge(other.vertex(e.target));
        }
        VertexIndexBuffer hits = boxes.findBoxOverlaps(false, false, edgeBoxes);
        for (int i = 0; i < hits.size(); i++)
            result.add(canonical[hits.getPart(i, false)], order[hits.getPart(i, true)]);
        return result;
    }

    /**
     * Pairs each point with the triangles of this mesh whose box holds it in x and y, so a ray along z
     * from the point may cross them: (triangle, point) when polygonFirst, (point, triangle) otherwise.
     */
    final VertexIndexBuffer findVertexCrossings(TemplateList<FVector3> points, boolean polygonFirst) {
        VertexIndexBuffer result = new VertexIndexBuffer();
        if (columns == null)
            return result;
        VertexIndexBuffer hits = columns.findPointOverlaps(false, false, points);
        for (int i = 0; i < hits.size(); i++) {
            int point = hits.getPart(i, false), triangle = order[hits.getPart(i, true)];
            if (polygonFirst)
                result.add(triangle, point);
            else
                result.add(point, triangle);
        }
        return result;
    }

    /**
     * Turns the polygons of a boolean result into triangles. The half-edges of polygon p sit in
     * [first[p], first[p + 1]) in any order; they are chained into loops (holes included) and the
     * region is triangulated across the polygon's face normal. Each triangle refers to the source
     * triangle its polygon came from (provenance of the half-edges: side, -1, source triangle).
     */
    final void applyIndices(int[] first, TemplateList<PolygonReference> provenance) {
        TemplateList<HalfEdge> polygons = edges.copy();
        TemplateList<FVector3> polygonNormals = faceNormals.copy();
        edges.clear();
        faceNormals.clear();
        state.items.clear();
        for (int p = 0; p + 1 < first.length; p++) {
            HashMap<Integer, ArrayList<HalfEdge>> byOrigin = new HashMap<>();
            PolygonReference source = null;
            for (int e = first[p]; e < first[p + 1]; e++) {
                HalfEdge edge = (HalfEdge) polygons.elements[e];
                if (edge == null)
                    continue;
                byOrigin.computeIfAbsent(edge.origin, k -> new ArrayList<>()).add(edge);
                source = provenance.get(e);
            }
            if (source == null)
                continue;
            ArrayList<int[]> loops = new ArrayList<>();
            for (ArrayList<HalfEdge> starts : byOrigin.values()) {
                while (!starts.isEmpty()) {
                    HalfEdge edge = starts.remove(starts.size() - 1);
                    int start = edge.origin;
                    ArrayList<Integer> loop = new ArrayList<>();
                    loop.add(start);
                    while (edge != null && edge.target != start) {
                        loop.add(edge.target);
                        ArrayList<HalfEdge> next = byOrigin.get(edge.target);
                        edge = next == null || next.isEmpty() ? null : next.remove(next.size() - 1);
                    }
                    if (edge != null && loop.size() >= 3)
                        loops.add(loop.stream().mapToInt(Integer::intValue).toArray());
                }
            }
            if (!loops.isEmpty())
                addPolygon(loops, polygonNormals.get(p), new PolygonReference(source.meshId, source.triangleIndex, p));
        }
    }

    /** Drops what depends on how the triangles connect: twins, vertex normals and the box trees. */
    final void clearTopology() {
        for (int i = 0; i < edges.size(); i++)
            edge(i).twin = -1;
        normals.clear();
        boxes = null;
        columns = null;
        order = null;
    }

    /** Links the half-edges to their twins: sorts them by their vertex pair and pairs the ones running opposite ways. */
    final void sortEdges() {
        int n = edges.size();
        Entry[] keys = new Entry[n];
        for (int i = 0; i < n; i++) {
            HalfEdge e = edge(i);
            e.twin = -1;
            keys[i] = new Entry(VertexIndexBuffer.pack(Math.min(e.origin, e.target), Math.max(e.origin, e.target)), i);
        }
        Arrays.sort(keys);
        for (int i = 0, j; i < n; i = j) {
            for (j = i; j < n && keys[j].key == keys[i].key; j++) {
                HalfEdge a = edge(keys[j].index);
                for (int k = i; k < j && a.twin < 0; k++) {
                    HalfEdge b = edge(keys[k].index);
                    if (b.twin < 0 && b.origin == a.target && b.target == a.origin) {
                        a.twin = keys[k].index;
                        b.twin = keys[j].index;
                    }
                }
            }
        }
    }

    /** Recomputes the bounds, the tolerance, the vertex normals and the box trees. */
    final void rebuildIndex() {
        bounds = new BoundingBox();
        for (int i = 0; i < vertices.size(); i++)
            bounds.merge(vertex(i));
        Vector3 size = bounds.getSize();
        tolerance = Math.max(tolerance, 1e-6f * (float) Math.max(size.x, Math.max(size.y, size.z)));
        normals.clear();
        for (int i = 0; i < vertices.size(); i++)
            normals.add(new FVector3());
        int count = polygonCount();
        BoundingBox[] triangleBoxes = new BoundingBox[count];
        Entry[] codes = new Entry[count];
        Vector3 min = bounds.getMinimum();
        for (int t = 0; t < count; t++) {
            FVector3 n = (FVector3) faceNormals.elements[t];
            triangleBoxes[t] = new BoundingBox();
            for (int j = 0; j < 3; j++) {
                FVector3 p = vertex(edge(3 * t + j).origin);
                FVector3 a = FVector3.sub(vertex(edge(3 * t + j).target), p);
                FVector3 b = FVector3.sub(vertex(edge(3 * t + (j + 2) % 3).origin), p);
                double angle = Math.acos(Math.max(-1, Math.min(1, a.dot(b) / Math.sqrt(a.getLength2() * b.getLength2()))));
                if (!Double.isNaN(angle))
                    ((FVector3) normals.elements[edge(3 * t + j).origin]).copyFrom(
                            FVector3.add(normals.get(edge(3 * t + j).origin), FVector3.mul(n, (float) angle)));
                triangleBoxes[t].merge(p.x - tolerance, p.y - tolerance, p.z - tolerance);
                triangleBoxes[t].merge(p.x + tolerance, p.y + tolerance, p.z + tolerance);
            }
            Vector3 c = Vector3.sub(triangleBoxes[t].getCenter(), min);
            codes[t] = new Entry(morton(c.x / size.x) << 2 | morton(c.y / size.y) << 1 | morton(c.z / size.z), t);
        }
        for (int i = 0; i < normals.size(); i++) {
            FVector3 n = (FVector3) normals.elements[i];
            if (n.getLength2() > 0)
                n.copyFrom(n.normalize());
        }
        if (count < 2)
            return;
        Arrays.sort(codes);
        order = new int[count];
        long[] keys = new long[count];
        TemplateList<BoundingBox> leaves = new TemplateList<>(count), stretched = new TemplateList<>(count);
        for (int i = 0; i < count; i++) {
            order[i] = codes[i].index;
            keys[i] = codes[i].key;
            BoundingBox box = triangleBoxes[order[i]];
            leaves.add(box);
            Vector3 lo = box.getMinimum(), hi = box.getMaximum();
            stretched.add(new BoundingBox(lo.x, lo.y, -Double.MAX_VALUE, hi.x, hi.y, Double.MAX_VALUE));
        }
        boxes = new BoundingBoxTree(leaves, keys);
        columns = new BoundingBoxTree(stretched, keys);
    }

    /** Spreads the 10 bits of a coordinate in [0, 1] three bits apart, for a 30-bit Morton code. */
    private static long morton(double unit) {
        long v = Double.isNaN(unit) ? 0 : (long) Math.max(0, Math.min(1023, unit * 1023));
        v = (v | v << 16) & 0x030000FF;
        v = (v | v << 8) & 0x0300F00F;
        v = (v | v << 4) & 0x030C30C3;
        return (v | v << 2) & 0x09249249;
    }

    /**
     * Triangulates the region the loops bound (outer loops counter-clockwise around the normal, holes
     * clockwise) and adds its triangles with the normal and the source. With no normal, the first
     * loop's own normal is used.
     */
    private void addPolygon(List<int[]> loops, FVector3 normal, PolygonReference source) {
        if (normal == null) {
            normal = new FVector3();
            int[] loop = loops.get(0);
            for (int i = 0; i < loop.length; i++)
                normal = FVector3.add(normal, vertex(loop[i]).cross(vertex(loop[(i + 1) % loop.length])));
            if (normal.getLength2() > 0)
                normal = normal.normalize();
        }
        // work in the plane across the normal's largest axis, keeping counter-clockwise order
        int k = Math.abs(normal.x) > Math.abs(normal.y)
                ? (Math.abs(normal.x) > Math.abs(normal.z) ? 0 : 2)
                : (Math.abs(normal.y) > Math.abs(normal.z) ? 1 : 2);
        int ax = normal.get(k) < 0 ? (k + 2) % 3 : (k + 1) % 3, ay = 3 - k - ax;
        ArrayList<ArrayList<Integer>> outers = new ArrayList<>();
        ArrayList<int[]> holes = new ArrayList<>();
        for (int[] loop : loops) {
            double area = 0;
            for (int i = 0; i < loop.length; i++)
                area += x(loop[i], ax) * x(loop[(i + 1) % loop.length], ay) - x(loop[(i + 1) % loop.length], ax) * x(loop[i], ay);
            if (area >= 0 || loops.size() == 1) {
                ArrayList<Integer> outer = new ArrayList<>();
                for (int v : loop)
                    outer.add(v);
                outers.add(outer);
            } else {
                holes.add(loop);
            }
        }
        // join each hole to the outer loop around it by a bridge from its rightmost vertex, rightmost holes first
        holes.sort((a, b) -> Double.compare(x(b[rightmost(b, ax)], ax), x(a[rightmost(a, ax)], ax)));
        for (int[] hole : holes) {
            int h = rightmost(hole, ax);
            ArrayList<Integer> best = null;
            int bestAt = -1;
            double bestDistance = Double.MAX_VALUE;
            for (ArrayList<Integer> outer : outers) {
                for (int i = 0; i < outer.size(); i++) {
                    double dx = x(outer.get(i), ax) - x(hole[h], ax), dy = x(outer.get(i), ay) - x(hole[h], ay);
                    double distance = dx * dx + dy * dy;
                    if (distance < bestDistance && dx >= 0 && visible(hole[h], outer.get(i), outers, holes, ax, ay)) {
                        best = outer;
                        bestAt = i;
                        bestDistance = distance;
                    }
                }
            }
            if (best == null)
                continue;
            ArrayList<Integer> bridge = new ArrayList<>();
            for (int i = 0; i <= hole.length; i++)
                bridge.add(hole[(h + i) % hole.length]);
            bridge.add(best.get(bestAt));
            best.addAll(bestAt + 1, bridge);
        }
        for (ArrayList<Integer> poly : outers) {
            while (poly.size() >= 3) {
                int n = poly.size(), ear = 0;
                if (n > 3) {
                    // the first clean ear; with none left, the most convex corner
                    int fallback = 0;
                    double bestArea = -Double.MAX_VALUE;
                    for (ear = 0; ear < n; ear++) {
                        int a = poly.get((ear + n - 1) % n), b = poly.get(ear), c = poly.get((ear + 1) % n);
                        double area = cross(a, b, c, ax, ay);
                        if (area > 0 && !holdsOther(poly, a, b, c, ax, ay))
                            break;
                        if (area > bestArea) {
                            bestArea = area;
                            fallback = ear;
                        }
                    }
                    if (ear == n)
                        ear = fallback;
                }
                int a = poly.get((ear + n - 1) % n), b = poly.get(ear), c = poly.get((ear + 1) % n);
                int t = polygonCount();
                edges.add(new HalfEdge(a, b, -1, t));
                edges.add(new HalfEdge(b, c, -1, t));
                edges.add(new HalfEdge(c, a, -1, t));
                faceNormals.add(new FVector3(normal));
                state.items.add((PolygonReference) source.clone());
                poly.remove(ear);
                if (n == 3)
                    break;
            }
        }
    }

    private double x(int v, int axis) {
        return vertex(v).get(axis);
    }

    /** Twice the signed area of the triangle abc in the plane of the two axes. */
    private double cross(int a, int b, int c, int ax, int ay) {
        return (x(b, ax) - x(a, ax)) * (x(c, ay) - x(a, ay)) - (x(b, ay) - x(a, ay)) * (x(c, ax) - x(a, ax));
    }

    private int rightmost(int[] loop, int ax) {
        int r = 0;
        for (int i = 1; i < loop.length; i++)
            if (x(loop[i], ax) > x(loop[r], ax))
                r = i;
        return r;
    }

    /** Whether a vertex of the polygon other than a, b and c (by position) lies in the triangle abc or on its sides. */
    private boolean holdsOther(ArrayList<Integer> poly, int a, int b, int c, int ax, int ay) {
        double eps = 1e-9 * Math.abs(cross(a, b, c, ax, ay));
        for (int v : poly) {
            FVector3 p = vertex(v);
            if (p.equals(vertex(a)) || p.equals(vertex(b)) || p.equals(vertex(c)))
                continue;
            if (cross(a, b, v, ax, ay) >= -eps && cross(b, c, v, ax, ay) >= -eps && cross(c, a, v, ax, ay) >= -eps)
                return true;
        }
        return false;
    }

    /** Whether the segment from p to q crosses no side of the loops. */
    private boolean visible(int p, int q, List<ArrayList<Integer>> outers, List<int[]> holes, int ax, int ay) {
        ArrayList<int[]> all = new ArrayList<>(holes);
        for (ArrayList<Integer> outer : outers)
            all.add(outer.stream().mapToInt(Integer::intValue).toArray());
        for (int[] loop : all) {
            for (int i = 0; i < loop.length; i++) {
                int a = loop[i], b = loop[(i + 1) % loop.length];
                if (a == p || a == q || b == p || b == q)
                    continue;
                if (cross(p, q, a, ax, ay) * cross(p, q, b, ax, ay) < 0 && cross(a, b, p, ax, ay) * cross(a, b, q, ax, ay) < 0)
                    return false;
            }
        }
        return true;
    }
}
