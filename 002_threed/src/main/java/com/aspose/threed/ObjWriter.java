/*
 * Writes entities as plain text: a header comment line, then for every entity one line per control
 * point giving x, y and z separated by spaces. Points are multiplied by the entity's transform
 * first, and the fourth component is never written.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;

final class ObjWriter extends EntityCollector
{
    @Override
    protected final void writeEntities(Stream output, SaveOptions options, int startIndex, ArrayList<EntityEntry> entities)
        throws IOException
    {
        try (AsciiWriter writer = new AsciiWriter(output))
        {
            writer.write((CharSequence) "# Exported By Aspose.3D ");
            writer.write((CharSequence) "25.11.0");
            writer.writeChar('\n');
            for (EntityEntry entity : entities)
            {
                PointCollector cpList = entity.geometry.controlPoints;
                Matrix4 matrix = entity.transform;
                // An identity transform leaves points unchanged, so the multiply is skipped for
                // the whole entity.
                boolean flag = matrix.isIdentity();
                for (int i = 0; i < cpList.count; i++)
                {
                    Vector4 orgCP = cpList.getVector(i);
                    if (!flag)
                    {
                        orgCP.copyFrom(Matrix4.mul(matrix, orgCP));
                    }
                    writer.writeDouble(orgCP.x);
                    writer.writeChar(' ');
                    writer.writeDouble(orgCP.y);
                    writer.writeChar(' ');
                    writer.writeDouble(orgCP.z);
                    writer.writeChar('\n');
                }

            }
        }

    }
}
