/*
 * Decodes TrueType simple-glyph outlines into path commands. readGlyphOffsets must run first: it
 * fills a table of glyphCount + 1 byte offsets, using the inherited indexToLocFormat. visitGlyph
 * then seeks the shared reader to one glyph and decodes its contour end points, per-point flags
 * and delta-encoded coordinates. It emits moveTo, lineTo, quadTo and close on the PathBuilder. An
 * empty glyph produces nothing, and a composite glyph (negative contour count) throws
 * UnsupportedOperationException.
 */
package com.aspose.threed;

/// <summary>
/// The TrueType font files loader
/// </summary>
final class TrueTypeGlyphLoader extends FontFile {

    FontDataReader reader;
    int glyphCount;
    private int[] glyphOffsets;

    /// <summary>
    /// Read the glyph with the given cid
    /// </summary>
    /// <param name="cid">The CID (character index) of this glyph</param>
    /// <param name="path">The path builder that will receive encoded curve</param>
    final void visitGlyph(int cid, PathBuilder path) {

        // A glyph's length is the next offset minus its own, so cid + 1 must also be in range. For
        // example, offsets {0, 0, 120} give glyph 0 a length of 0, so it draws nothing, while
        // glyph 1 spans bytes 0 to 120.
        if (glyphOffsets == null || cid < 0 || cid + 1 >= glyphOffsets.length) return;
        int offset = glyphOffsets[cid];
        int endOffset = glyphOffsets[cid + 1];
        int len = endOffset - offset;
        if (len <= 0) return;
        reader.seek(offset, 0);
        short contours = reader.readUShort();
        /*
         * we don't need glyph bounds, skip them
         */
        reader.seek(8, 1);
        if (contours > 0) {
            short[] contourEndPoints = reader.readShortArray(contours);
            int pathIndex = 0;
            short instructionsLen = reader.readUShort();
            // skip the instructions
            reader.readBytes(Short.toUnsignedInt(instructionsLen));
            // The last contour's end index plus one is the point count. End points {3, 9} give 10
            // points in two contours, 0–3 and 4–9.
            int pointCount = (contourEndPoints[contourEndPoints.length - 1] & 0xffff) + 1;
            byte[] flags = new byte[pointCount];
            Vector2[] points = (Vector2[]) ArrayFactory.vector2Factory.create(pointCount);
            byte flag = 0;
            int count = 0;
            // Flag bit 3 means the next byte says how many more points reuse this flag. A flag
            // followed by 2 therefore covers three points.
            for (int i = 0; i < pointCount; i++) {
                if ((count) == 0) {
                    flag = reader.readByte();
                    if (((flag) & 0xff & (1 << 3)) != 0) count = Byte.toUnsignedInt(reader.readByte());
                } else count--;
                flags[i] = flag;
            }

            int x = 0;
            for (int index = 0; index < pointCount; index++) {
                flag = flags[index];
                // With bit 1 set, x moves by one unsigned byte, positive when bit 4 is set. With
                // bit 1 clear, a set bit 4 leaves x unchanged, and otherwise a signed 16-bit delta
                // follows. Deltas accumulate, so +10 then -3 give x = 10 then 7.
                if (((flag) & 0xff & (1 << 1)) != 0) {
                    byte dx = reader.readByte();
                    x += (((flag) & 0xff & (1 << 4)) != 0) ? Byte.toUnsignedInt(dx) : -Byte.toUnsignedInt(dx);
                } else if (((flag) & 0xff & (1 << 4)) == 0) x += reader.readShort();
                points[index].x = x;
            }
            int y = 0;
            for (int i = 0; i < pointCount; i++) {
                flag = flags[i];
                // Y is decoded the same way, using bits 2 and 5.
                if (((flag) & 0xff & (1 << 2)) != 0) {
                    byte dy = reader.readByte();
                    y += (((flag) & 0xff & (1 << 5)) != 0) ? Byte.toUnsignedInt(dy) : -Byte.toUnsignedInt(dy);
                } else if (((flag) & 0xff & (1 << 5)) == 0) y += reader.readShort();
                points[i].y = y;
            }
            // pointOnCurve is true while an off-curve control point is held in cx, cy waiting for
            // its end point. moveX, moveY hold the contour's on-curve start, and startX, startY
            // its first point when that point is off-curve.
            boolean pointOnCurve = false;
            // whether the current contour starts with an off-curve point
            boolean startOffCurve = false;
            int pathEnd = 0;

            int moveX = 0;
            int moveY = 0;
            int startX = 0;
            int startY = 0;
            int cx = 0;
            int cy = 0;

            for (int i = 0; i < pointCount; i++) {
                flag = flags[i];
                int px = (int) points[i].x;
                int py = (int) points[i].y;
                // Reaching pathEnd means this point opens a new contour, so the previous contour
                // is closed first.
                if (pathEnd == i) {
                    if (i > 0) strokeGlyphSegment(path, pointOnCurve, startOffCurve, moveX, moveY, startX, startY, cx, cy);
                    // Flag bit 0 set marks an on-curve point.
                    startOffCurve = ((flag) & 0xff & (1 << 0)) == 0;
                    if (startOffCurve) {
                        startX = px;
                        startY = py;
                        // An off-curve first point starts the contour at the next point if that
                        // point is on-curve, consuming it with i++. Otherwise the start is the
                        // midpoint of the two points, so off (0,0) followed by off (10,4) starts
                        // at (5,2). Integer division truncates.
                        int nextIndex = (i + 1 < pointCount) ? i + 1 : i;
                        moveX = (int) points[nextIndex].x;
                        moveY = (int) points[nextIndex].y;

                        if ((flags[nextIndex] & 0xff & (1 << 0)) == 0) {
                            moveX = (px + moveX) / 2;
                            moveY = (py + moveY) / 2;
                        } else i++;
                    } else {
                        moveX = px;
                        moveY = py;
                    }
                    path.moveTo(moveX, moveY);
                    pointOnCurve = false;
                    // pathIndex advances once per contour, and pathEnd becomes the index just past
                    // this contour's last point.
                    pathEnd = (contourEndPoints[pathIndex++] & 0xffff) + 1;
                    continue;
                }

                // Two off-curve points in a row imply an on-curve point at their midpoint, so the
                // pending curve ends there. As used here, quadTo takes the end point first and the
                // control point second.
                if ((flag & 0xff & (1 << 0)) == 0) {
                    if (pointOnCurve) {
                        int mx = (cx + px) / 2;
                        int my = (cy + py) / 2;
                        path.quadTo(mx, my, cx, cy);
                    }
                    cx = px;
                    cy = py;
                    pointOnCurve = true;
                } else {
                    if (pointOnCurve) path.quadTo(px, py, cx, cy);
                    else path.lineTo(px, py);
                    pointOnCurve = false;
                }
            }
            // The loop closes a contour only when the next one begins, so the final contour is
            // closed here.
            strokeGlyphSegment(path, pointOnCurve, startOffCurve, moveX, moveY, startX, startY, cx, cy);
        } else if (contours < 0) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Closes a contour back to its start. If the contour began off-curve, that first point is the
     * control for the last curve back to moveX, moveY, and a pending control first curves to the
     * midpoint between itself and that first point. Otherwise a pending control curves, or a
     * straight line runs, back to the start.
     */
    private static void strokeGlyphSegment(PathBuilder path, boolean pointOnCurve, boolean startOffCurve, int moveX, int moveY, int startX, int startY, int cx, int cy) {
        if (startOffCurve) {
            if (pointOnCurve) {
                path.quadTo((cx + startX) / 2, (cy + startY) / 2, cx, cy);
            }
            path.quadTo(moveX, moveY, startX, startY);
        } else {
            if (pointOnCurve) {
                path.quadTo(moveX, moveY, cx, cy);
            }
            path.lineTo(moveX, moveY);
        }
        path.close();
    }

    /**
     * One extra entry gives the last glyph an end offset. Format 0 stores halved 16-bit offsets,
     * so a stored 60 becomes byte offset 120; other formats read 32-bit values. glyphCount must be
     * set, and d positioned at the table start, before the call.
     */
    final void readGlyphOffsets(FontDataReader d) {
        glyphOffsets = new int[glyphCount + 1];
        for (int i = 0; i <= (glyphCount & 0xffffffffL); i++)
            glyphOffsets[i] = (indexToLocFormat == 0) ? ((d.readUShort() & 0xffff) << 1) : (d.readInt());
    }
}
