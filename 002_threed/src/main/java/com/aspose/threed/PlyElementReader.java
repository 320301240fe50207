/*
 * Reads the text lines of one PLY element into a Geometry through the IntWriter entry point, whose
 * argument is the element's position in the list. writeByte first maps each property's semantic to
 * its column in a split line, then parses every line into control points, normal, UV and colour
 * vertex elements, and mesh polygons. The column maps and the polygon property are instance fields
 * that are reset at the start of each call, so one reader can process several elements in turn.
 * After all lines are read, positions and normals can be mirrored with FLIP_X when the load
 * options ask for it.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class PlyElementReader implements IntWriter
{
    private Geometry geometry;
    private EndianBinaryReader reader;
    private PlyLoadOptions options;
    /**
     * Column of each component in a split line, ordered x, y, z (colour adds alpha at 3, UV adds w
     * at 2); null when the element has none of that semantic.
     */
    private int[] positionIndices = null;
    private int[] normalIndices = null;
    private int[] uvIndices = null;
    private int[] colorIndices = null;
    /**
     * List property whose first token is a polygon's vertex count and whose following tokens are
     * its indices.
     */
    private PlyProperty polygonProperty = null;
    private ArrayList<PlyElement> elements;
    
    public PlyElementReader(EndianBinaryReader reader, PlyLoadOptions options, ArrayList<PlyElement> elements, Geometry geometry)
    {
        this.reader = reader;
        this.options = options;
        this.elements = elements;
        this.geometry = geometry;
    }
    
    /**
     * Builds a control-point-mapped, direct-reference element of the given type and reserves one
     * slot per line of the element; the cast expects the geometry to return an FVector-backed
     * element.
     */
    private VertexElement createVertexElement(VertexElementType t, PlyElement e)
    {
        VertexElementFVector vert = (VertexElementFVector)this.geometry.createElement(t, MappingMode.CONTROL_POINT,
                ReferenceMode.DIRECT);
        vert.data.reserve(e.getIndex());
        return vert;
    }

    /**
     Reads the lines of the element at the given index into the geometry.
     @param value Index of the element to read.
     */
    @Override
    public final void writeByte(int value) throws IOException 
    {
        PlyElement e = elements.get(value);
        // Cleared so that columns from a previously read element do not carry over into this one.
        positionIndices = null;
        normalIndices = null;
        uvIndices = null;
        colorIndices = null;
        polygonProperty = null;
        // The loop counter is the property's column in each line, so properties "x y z nx ny nz"
        // give positionIndices {0,1,2} and normalIndices {3,4,5}.
        for (int sem = 0; sem < e.properties.size(); sem++)
        {
            PlyProperty p = e.properties.get(sem);
            switch (p.getSemantic())
            {
                case POSITIONX:
                    positionIndices = setIndex(positionIndices, 3, 0, sem);
                    break;
                case POSITIONY:
                    positionIndices = setIndex(positionIndices, 3, 1, sem);
                    break;
                case POSITIONZ:
                    positionIndices = setIndex(positionIndices, 3, 2, sem);
                    break;
                case NORMALX:
                    normalIndices = setIndex(normalIndices, 3, 0, sem);
                    break;
                case NORMALY:
                    normalIndices = setIndex(normalIndices, 3, 1, sem);
                    break;
                case NORMALZ:
                    normalIndices = setIndex(normalIndices, 3, 2, sem);
                    break;
                case COLORR:
                    colorIndices = setIndex(colorIndices, 3, 0, sem);
                    break;
                case COLORG:
                    colorIndices = setIndex(colorIndices, 3, 1, sem);
                    break;
                case COLORB:
                    colorIndices = setIndex(colorIndices, 3, 2, sem);
                    break;
                case COLORA:
                    // Alpha requests four entries, so the colour map grows to length 4 and the
                    // RGBA read below takes it; without alpha the map stays at three and w is 1.
                    colorIndices = setIndex(colorIndices, 4, 3, sem);
                    break;
                case TEXCOORDU:
                    uvIndices = setIndex(uvIndices, 2, 0, sem);
                    break;
                case TEXCOORDV:
                    uvIndices = setIndex(uvIndices, 2, 1, sem);
                    break;
                case TEXCOORDW:
                    // W widens the UV map to three entries so that parseVector3 also reads z.
                    uvIndices = setIndex(uvIndices, 3, 2, sem);
                    break;
                case POLYGON:
                    // A polygon property that is not a list is ignored.
                    if (p.isList())
                        polygonProperty = p;
                    break;
                default:
                    break;
            }
        }
        VertexElementNormal normal = null;
        VertexElementUV uv = null;
        VertexElementVertexColor color = null;
        // Capacity, normals, UVs and colours are only set up when the element also carries
        // positions.
        if (positionIndices != null)
        {
            geometry.controlPoints.ensureCapacity(e.getIndex());
            if (normalIndices != null)
                normal = (VertexElementNormal)createVertexElement(VertexElementType.NORMAL, e);
            if (uvIndices != null)
                uv = (VertexElementUV)createVertexElement(VertexElementType.UV, e);
            if (colorIndices != null)
                color = (VertexElementVertexColor)createVertexElement(VertexElementType.VERTEX_COLOR, e);
        }
        // getIndex() serves as the number of lines to read, matching the capacity reserved above.
        for (int m = 0; m < e.getIndex(); m++)
        {
            Cancellation.checkCancelled(options.cancellationToken);
            String line = readToken();
            // Running out of non-empty lines before that count is reached is an import error.
            if (line == null)
                throw new ImportException(ErrorMessages.getString36());
            String[] parts = ValueHelpers.split(line);
            if (positionIndices != null)
            {
                int[] indices = positionIndices;
                // Positions are given w = 1 and are parsed as doubles, unlike the float-parsed
                // normals, UVs and colours.
                Vector4 f = new Vector4();
                f.x = ValueHelpers.parseDouble(parts[indices[0]]);
                f.y = ValueHelpers.parseDouble(parts[indices[1]]);
                if (indices.length > 2)
                    f.z = ValueHelpers.parseDouble(parts[indices[2]]);
                f.w = 1.0;
                geometry.controlPoints.addVector(f);
            }
            if (normal != null)
            {
                FVector3 norm = parseVector3(parts, normalIndices);
                normal.data.addVector3(norm);
            }
            if (uv != null)
            {
                FVector3 uvv = parseVector3(parts, uvIndices);
                uv.data.addVector3(uvv);
            }
            if (color != null)
            {
                int[] indices = colorIndices;
                FVector4 f = new FVector4();
                // Colour components are scaled down from the 0-255 range: 255 becomes 1.0 and 51
                // becomes 0.2.
                f.x = ValueHelpers.parseFloat(parts[indices[0]], 0.0f) / 255.0f;
                f.y = ValueHelpers.parseFloat(parts[indices[1]], 0.0f) / 255.0f;
                f.z = ValueHelpers.parseFloat(parts[indices[2]], 0.0f) / 255.0f;
                f.w = 1.0f;
                if (indices.length > 3)
                    f.w = ValueHelpers.parseFloat(parts[indices[3]], 0.0f) / 255.0f;
                color.data.addVector4(f);
            }
            if (polygonProperty != null)
            {
                int size = ValueHelpers.parseInt(parts[polygonProperty.getIndex()], 0);
                // The count must fit in the tokens after it: for "3 0 1 2" at column 0, 3 <= 4 - 0
                // - 1 passes, while "4 0 1 2" or a negative count throws.
                if (size < 0 || size > parts.length - polygonProperty.getIndex() - 1)
                    throw new ImportException(ErrorMessages.getString36());
                int[] indices = new int[size];
                for (int i = 0; i < indices.length; i++)
                    indices[i] = ValueHelpers.parseInt(parts[polygonProperty.getIndex() + 1 + i], 0);
                // Polygons are only created when the geometry is a Mesh; for other geometry the
                // indices are parsed and then dropped.
                Mesh mesh = this.geometry instanceof Mesh ? (Mesh)this.geometry : null;
                if (mesh != null)
                    mesh.createPolygon(indices);
            }
        }
        // Only the element holding the positions flips, so a file with faces is not flipped twice.
        if (options.getFlipCoordinateSystem() && positionIndices != null)
        {
            // Only positions and normals are mirrored; UVs and colours stay as they were read.
            TransformMatrices.transformPoints(geometry.controlPoints, TransformMatrices.FLIP_X);
            if (normal != null)
                TransformMatrices.transformVectors(normal.data, TransformMatrices.FLIP_X);
        }
    }
    
    /**
     * Returns the next non-empty line, skipping blank ones, or null when the input ends.
     */
    private String readToken() throws IOException
    {
        String line = null;
        while ((line = reader.readLine()) != null)
            if (line.length() > 0)
                break;
        return line;
    }
    
    /**
     * Reads x and y from the mapped columns, and z only when the map has a third entry, as a UVW
     * map does.
     */
    private static FVector3 parseVector3(String[] parts, int[] indices)
    {
        FVector3 f = new FVector3();
        f.x = ValueHelpers.parseFloat(parts[indices[0]], 0.0f);
        f.y = ValueHelpers.parseFloat(parts[indices[1]], 0.0f);
        if (indices.length > 2)
            f.z = ValueHelpers.parseFloat(parts[indices[2]], 0.0f);
        return f;
    }
    
    /**
     * Stores a column at position index, first reallocating to size entries when arr is null or
     * shorter, with the old entries copied; a longer array is kept, so a map never shrinks (COLORA
     * then COLORR leaves length 4).
     */
    private static int[] setIndex(int[] arr, int size, int index, int offset)
    {
        if (arr == null || arr.length < size)
        {
            int[] newArray = new int[size];
            if (arr != null)
                System.arraycopy(arr, 0, newArray, 0, arr.length);
            arr = newArray;
        }
        arr[index] = offset;
        return arr;
    }
}
