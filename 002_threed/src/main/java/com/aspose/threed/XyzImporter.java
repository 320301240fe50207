/*
 * Reads an XYZ text stream into a PointCloud, one point per line of three numbers with optional
 * commas. The cloud is attached to the scene root under the scene's file name without extension,
 * or under pointCloud when the scene has no file name. Any malformed value or line layout raises
 * ImportException with the data-corrupted message.
 */
package com.aspose.threed;

import java.io.IOException;

final class XyzImporter implements Importer {
    @Override
    public final void importInto(ImportContext context) throws IOException, ParseException {
        String name = context.getScene().fileName;
        if (name == null || name.length() == 0)
            name = "pointCloud";
        else
            name = PathUtils.getFileNameWithoutExtension(name);
        BufferedStreamReader reader = new BufferedStreamReader(context.getStream());
        XyzTokenizer t = new XyzTokenizer(reader, false);
        PointCloud pc = new PointCloud();
        while (t.accept(1))
            ; // skip empty lines
        TokenParser.Token tmp = new TokenParser.Token();
        while (true) {
            double x, y, z;
            if (t.acceptToken(2, tmp)) {
                x = ValueHelpers.parseDouble(tmp.toString());
            } else {
                // end of input
                if (tmp.type == 0)
                    break;
                // The return after fail never runs, but the compiler cannot tell that fail always
                // throws; without the return, x would count as possibly unassigned below.
                fail();
                return;
            }
            t.accept(3);
            if (!XyzFormat.checkLineEnd(t, false)) {
                fail();
                return;
            }
            if (t.acceptToken(2, tmp)) {
                y = ValueHelpers.parseDouble(tmp.toString());
            } else {
                fail();
                return;
            }
            t.acceptToken(3, tmp);
            if (!XyzFormat.checkLineEnd(t, false)) {
                fail();
                return;
            }

            if (t.acceptToken(2, tmp)) {
                z = ValueHelpers.parseDouble(tmp.toString());
            } else {
                fail();
                return;
            }
            t.acceptToken(3, tmp);
            // Every point must end with a line break, so a last line without one is rejected
            // rather than added.
            if (!XyzFormat.checkLineEnd(t, true)) {
                fail();
                return;
            }
            pc.controlPoints.addPoint3(x, y, z);
        }
        context.getScene().getRootNode().createChildNode(name, pc);
    }

    private static void fail() throws ImportException {
        throw new ImportException(ErrorMessages.dataCorrupted());
    }
}
