/*
 * Maps FBX Line geometry to and from a Line. On read, PointsIndex is split into segments wherever
 * an index is negative. On write, each segment's last index is stored negated the same way.
 */
package com.aspose.threed;

import java.io.IOException;

final class LineHandler extends ObjectHandler {

    public LineHandler() {
        super(Line.class, "Line");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey id, String type) {
        Line line = new Line(type);
        // Every line created through this handler is a strip.
        line.lineStrip = true;
        return line;
    }

    @Override
    public boolean readProperties(FbxSceneReader context, A3DObject obj, PropertyReader key) throws IOException {
        Line line = (Line) obj;
        String attr = key.getName();
        // These version and type properties are accepted and ignored, so they are not passed to
        // the base handler.
        if ("GeometryVersion".equals(attr) || "Type".equals(attr)) {
        }else if ("LineVersion".equals(attr)) {
        }else if ("Points".equals(attr)) {
            readControlPoints(key, context, line.controlPoints);
            context.getGlobalSettings();
            FbxUtil.isLegacyMode();
        }else if ("PointsIndex".equals(attr)) {
            int[] indices;
            int size;
            // FBX version 6100 keeps the indices on the property itself; other versions take them
            // from the reader context.
            if (context.getVersionInfo().version == 6100) {
                indices = key.intValues;
                size = key.getCount();
            } else {
                indices = context.getContext().asIntArray();
                size = indices.length;
            }
            int start = 0;
            // a negative value ends a segment and holds its last index as ~index
            for (int i = 0; i < size; i++) {
                int v = indices[i];
                if (v < 0) {
                    // The array is edited in place, so the segment copy gets the decoded last
                    // index. Indices after the last negative value form no segment and are
                    // dropped. For example, 0, 1, -3, 3, -5 gives segments [0, 1, 2] and [3, 4].
                    indices[i] = ~v;
                    int length = i - start + 1;
                    int[] segment = new int[length];
                    System.arraycopy(indices, start, segment, 0, length);
                    line.getSegments().add(segment);
                    start = i + 1;
                }
            }
        }else {
            return super.readProperties(context, obj, key);
        }
        return true;
    }

    @Override
    protected void writeProperties(ExportContext context, A3DObject obj, FbxWriter key) throws IOException {
        Line line = (Line) obj;
        context.writeProperties(key, line);
        key.writeProperty("GeometryVersion", 100);
        key.writeProperty("Type", "Line");
        key.writeProperty("LineVersion", 100);
        writeControlPoints(key, "Points", context.documentInfo, line.controlPoints);
        // First pass sizes the output from all non-null segments; empty ones add 0.
        int total = 0;
        for (int i = 0; i < line.getSegments().size(); i++) {
            int[] segment;
            segment = line.getSegments().get(i);
            if (segment == null) {
                continue;
            }
            total += segment.length;
        }
        int[] data = new int[total];
        int pos = 0;
        for (int i = 0; i < line.getSegments().size(); i++) {
            int[] segment;
            segment = line.getSegments().get(i);
            if (segment == null || segment.length == 0)
                continue;
            int last = segment[segment.length - 1];
            // -(last + 1) equals ~last, the inverse of the read step, e.g. 2 becomes -3.
            last = -(last + 1);
            System.arraycopy(segment, 0, data, pos, segment.length);
            pos += segment.length;
            // Overwrites the copied last index with its negated form to mark the segment end.
            data[pos - 1] = last;
        }
        writeIntArray(key, "PointsIndex", data);
    }
}
