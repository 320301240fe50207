/*
 * Writes the collected entities as a point cloud in the PCD format. writeEntities emits a text
 * header that declares three 4-byte float fields x, y and z, then hands the same stream to
 * writeAsciiPoints or writeBinaryPoints depending on whether the save format's content type is
 * ASCII. Both writers walk each entity's control points in list order and apply the entity's
 * transform when it is not the identity, so the output holds transformed positions with the w
 * component dropped.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

final class PcdExporter extends EntityCollector
{
   /**
    Exports to the specified stream and saving options.
    
    @param stream
    The target stream.
    
    @param saveOptions
    The saving options.
    
    @param entityCount 
    the entity count.
    
    @param entities
    The entities to be exported.
    
    @throws java.io.IOException
    Fail on I/O error.
   */
    @Override
    protected final void writeEntities(Stream stream, SaveOptions saveOptions, int entityCount, java.util.ArrayList<EntityCollector.EntityEntry> entities) throws java.io.IOException
    {
        // The writer is closed when the block ends, after the point data has been written through
        // it or, for binary output, directly to the stream.
        try (AsciiWriter writer = new AsciiWriter(stream))
        {
            // By default the cloud is written as a single row: WIDTH is the entity count and
            // HEIGHT is 1.
            int width = entityCount;
            int height = 1;
            // An organized layout is restored only for a single point cloud entity whose stored
            // dimension is set and matches the point count; for example 6 points with a 2 x 3
            // dimension give WIDTH 2 and HEIGHT 3, while a 4 x 4 dimension falls back to WIDTH 6,
            // HEIGHT 1.
            if (entities.size() == 1 && entities.get(0).geometry instanceof PointCloud)
            {
                PointCloud pc = (PointCloud)((entities.get(0).geometry) instanceof PointCloud ? entities.get(0).geometry : null);
                // An unset (0 x 0) dimension keeps the single-row layout, so WIDTH * HEIGHT = POINTS.
                if (Vector2.op_ne(pc.getDimension(), new Vector2()) && pc.getDimension().x * pc.getDimension().y == entityCount)
                {
                    Vector2 dimension = pc.getDimension();
                    // The matched dimension components are truncated to int for the header.
                    width = (int)dimension.x;
                    height = (int)dimension.y;
                }
            }

            writer.write("# Exported by Aspose.3D\n");
            writer.write("VERSION .7\n");
            // The header declares x, y and z as single 32-bit floats, which is exactly what both
            // point writers emit for each point.
            writer.write("FIELDS x y z\n");
            writer.write("SIZE 4 4 4\n");
            writer.write("TYPE F F F\n");
            writer.write("COUNT 1 1 1\n");
            writer.write("WIDTH " + width + "\n");
            writer.write("HEIGHT " + height +"\n");
            writer.write("VIEWPOINT 0 0 0 1 0 0 0\n");
            // POINTS is also the entity count, so WIDTH * HEIGHT equals it in either layout.
            writer.write("POINTS " + entityCount+"\n");
            writer.write("DATA ");
            if (saveOptions.getFileFormat().getContentType() == FileContentType.ASCII)
            {
                writer.write("ascii\n");
                PcdExporter.writeAsciiPoints(writer,entities);
            } else
            {
                writer.write("binary\n");
                // Flushing pushes the buffered header text into the stream before raw floats are
                // written to it directly, keeping the header ahead of the binary block.
                writer.flush();
                PcdExporter.writeBinaryPoints(stream, entities);
            }
        }
    }

    /**
     * Writes 12 bytes per control point, three floats, through a data output wrapped around the
     * stream; coordinates are narrowed from double to float.
     */
    private static void writeBinaryPoints(Stream s, java.util.ArrayList<EntityCollector.EntityEntry> entities) throws java.io.IOException
    {
        try (StreamDataOutput output = new StreamDataOutput(s))
        {
            for(EntityCollector.EntityEntry e : entities)
            {
                Matrix4 mat = Struct.byVal(e.transform);
                // Identity transforms skip the per-point matrix multiply; otherwise every point is
                // multiplied by the entity's transform.
                boolean noTransform = mat.isIdentity();
                PointCollector ctrl = e.geometry.controlPoints;
                Vector4 p;
                if (noTransform)
                {
                    int i = 0;
                    while (i < ctrl.count)
                    {
                        p = ctrl.getVector(i);
                        output.writeFloat((float)p.x);
                        output.writeFloat((float)p.y);
                        output.writeFloat((float)p.z);
                        i++;
                    }

                } else
                {
                    int i = 0;
                    while (i < ctrl.count)
                    {
                        p = ctrl.getVector(i);
                        // The transform is applied to the homogeneous point, and only x, y and z
                        // of the result are written.
                        Vector4 dst = Matrix4.mul(mat,p);
                        output.writeFloat((float)dst.x);
                        output.writeFloat((float)dst.y);
                        output.writeFloat((float)dst.z);
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Writes one line per control point with the three coordinates separated by single spaces,
     * using the same transform rule as writeBinaryPoints.
     */
    private static void writeAsciiPoints(AsciiWriter writer, java.util.ArrayList<EntityCollector.EntityEntry> entities) throws java.io.IOException

    {
        for(EntityCollector.EntityEntry e : entities)
        {
            Matrix4 mat = Struct.byVal(e.transform);
            boolean noTransform = mat.isIdentity();
            PointCollector ctrl = e.geometry.controlPoints;
            Vector4 p;
            if (noTransform)
            {
                int i = 0;
                while (i < ctrl.count)
                {
                    p = ctrl.getVector(i);
                    writer.write(p.x);
                    writer.write(' ');
                    writer.write(p.y);
                    writer.write(' ');
                    writer.write(p.z);
                    writer.write('\n');
                    i++;
                }

            } else
            {
                int i = 0;
                while (i < ctrl.count)
                {
                    p = ctrl.getVector(i);
                    Vector4 dst = Matrix4.mul(mat,p);
                    writer.write(dst.x);
                    writer.write(' ');
                    writer.write(dst.y);
                    writer.write(' ');
                    writer.write(dst.z);
                    writer.write('\n');
                    i++;
                }
            }
        }
    }
}
