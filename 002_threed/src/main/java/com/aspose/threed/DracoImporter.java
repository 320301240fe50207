/*
 * Turns decoded Draco data into scene geometry, both for .drc files and for glTF primitives that
 * carry Draco compression. importInto reads the whole stream, decodes it and attaches the result
 * under the root node. toGeometry builds a Mesh or PointCloud whose control points come from the
 * position attribute and whose other attributes become vertex elements. decodeGltf does the same
 * using the attribute names listed in the glTF file. decodeAttributeByComponents turns attribute
 * values into float vectors, and for meshes each face corner is translated through that
 * attribute's own index mapping.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class DracoImporter implements Importer {
    @Override
    public final void importInto(ImportContext context) throws IOException, DataFormatException {
        // The whole stream is read into memory before decoding.
        DataReader input = new DataReader(ValueHelpers.readAll(context.getStream(), false));
        // A null result means the header was not recognised, the geometry type or method is
        // unknown, or the body failed to decode.
        VertexTable vt = DracoMesh.decodeGeometry(input, true);
        if (vt == null) {
            throw new ImportException("Cannot import this Draco file");
        }
        // No type mappings are given, so the Draco attribute types decide the element kinds.
        Geometry g = toGeometry(vt,null);
        if (g == null) {
            throw new ImportException("Cannot import this Draco file");
        }
        // Meshes get a child node named mesh, while point clouds use the unnamed overload.
        if (g instanceof Mesh) {
            context.getScene().getRootNode().createChildNode("mesh", g);
        } else {
            context.getScene().getRootNode().createChildNode(g);
        }
    }

    static Geometry toGeometry(VertexTable vt, HashMap<Integer, Integer> attributeTypeMappings) {
        if (vt instanceof DracoMesh) {
            return buildMesh((DracoMesh) vt, attributeTypeMappings);
        }
        return buildGeometry(vt, attributeTypeMappings);
    }
    private static Geometry buildGeometry(VertexTable vt, HashMap<Integer, Integer> attributeTypeMappings) {
        // positions must be 32-bit floats (data type 9) with 3 or 4 components
        PointAttribute attr = vt.findFirstAttribute(0);
        if (attr == null || attr.getDataType() != 9 || (attr.getComponentCount() != 3 && attr.getComponentCount() != 4)) {
            return null;
        }
        // Positions are decoded with their own component count, so four-component positions keep
        // their fourth value.
        CurveData positions = decodeAttribute(attr, 1);
        if (positions == null) {
            return null;
        }
        Geometry geometry;
        // The geometry kind follows the table type, not whether any faces exist.
        if (vt instanceof DracoMesh) {
            geometry = new Mesh();
        } else {
            geometry = new PointCloud();
        }
        geometry.controlPoints.appendFrom(positions);

        for (int i = 0; i < vt.getAttributeCount(); i++) {
            PointAttribute a = vt.getAttribute(i);
            // Every position attribute is skipped here, including any after the first; those never
            // become elements.
            if (a.getAttributeType() == 0) {
                continue;
            }
            // The element kind comes from the mapping when one is given and otherwise from the
            // Draco attribute type; -1 and unlisted kinds add nothing.
            int atype = mapAttributeType(a, attributeTypeMappings, i);
            switch (atype) {
                case 7:
                    {
                        addAttribute(geometry, VertexElementType.VERTEX_COLOR, a, vt, 1, false);
                    }
                    break;

                case 4:
                    {
                        // For two-component float UVs, decoding stores 1 - v and flipY turns it
                        // back, so v = 0.25 stays 0.25.
                        addAttribute(geometry, VertexElementType.UV, a, vt, 0, true);
                    }
                    break;
                case 2:
                    {
                        addAttribute(geometry, VertexElementType.TANGENT, a, vt, 0, false);
                    }
                    break;

                case 3:
                    {
                        addAttribute(geometry, VertexElementType.BINORMAL, a, vt, 0, false);
                    }
                    break;

                case 1:
                    {
                        addAttribute(geometry, VertexElementType.NORMAL, a, vt, 0, false);
                    }
                    break;

                case 0:
                    // decoded only, not mapped to a vertex element
                    decodeAttribute(a,0);
                    break;

                default:
                    break;
            }
        }
        return geometry;
    }


    /**
     * An entry keyed by the attribute index wins, and a mapped null counts as kind 0. Without one,
     * Draco types 0 to 3 map to 0, 1 (normal), 7 (color) and 4 (UV), and other types give -1.
     */
    private static int mapAttributeType(PointAttribute a, HashMap<Integer, Integer> attributeTypeMappings, int attributeTypeId){
        Integer[] out = new Integer[1];

        if(attributeTypeMappings != null){
            if(FileExtensions.tryGetValue(attributeTypeMappings, attributeTypeId, out)){
                return out[0] == null? 0 : out[0].intValue();
            }else{
                if(out[0] != null){
                    out[0].intValue();
                }
            }
        }

        // maps the Draco attribute type to the element kind handled in buildGeometry
        switch(a.getAttributeType()){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 7;
            case 3:
                return 4;
        }
        return -1;
    }

    /**
     * Adds one triangle per Draco face, translating point ids through the position attribute's
     * mapping; for example a face of points 4, 5, 6 whose positions map to values 0, 1, 2 becomes
     * polygon 0, 1, 2. Returns null when buildGeometry rejects the positions.
     */
    private static Mesh buildMesh(DracoMesh vt, HashMap<Integer, Integer> attributeTypeMappings){
        Mesh mesh = (Mesh)buildGeometry(vt, attributeTypeMappings);
        if(mesh != null){
             // Cannot be null here, because buildGeometry already required a position attribute.
             PointAttribute position = vt.findFirstAttribute(0);

            int[] face = new int[3];
            for(int i=0;i<vt.getFaceCount();i++){
                vt.getFaceIndices(i, face);
                int[] realFaceIndex = new int[3];
                for(int idx = 0;idx<3;idx++){
                    realFaceIndex[idx] = position.getMappedIndex(face[idx]);
                }
                mesh.addPolygon(realFaceIndex);
            }
        }
        return mesh;
    }

    /**
     * Decodes attr and adds it to geometry as a vertex element of the given type; nothing is added
     * when decoding yields null. The is4Bytes value is passed straight to decodeAttribute.
     */
    static void addAttribute(Geometry geometry, VertexElementType type, PointAttribute attr, VertexTable vt, double is4Bytes, boolean flipY)
    {
        CurveData curve = decodeAttribute(attr, is4Bytes);
        if (curve == null)
        {
            return;
        }
        if (flipY)
        {
            //Invert the y of UV coordinates.
            int comp = curve.getComponents();
            float[] data = curve.data;
            // comp is the stride, so offsets 1, 1 + comp and so on visit the second component of
            // each vector; for example 0.3 becomes 0.7.
            int offset = 1;
            for (int i = 0; i < curve.size(); i++)
            {
                data[offset] = 1 - data[offset];
                offset += comp;
            }
        }
        DracoMesh dm = vt instanceof DracoMesh ? (DracoMesh)vt : null;
        // Meshes store each value once and index it per face corner, taking three indices per face
        // from this attribute's own mapping.
        if (dm != null)
        {
            VertexElementFVector fv = (VertexElementFVector)geometry.createElement(type, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            fv.data.appendStore(curve);
            int[] id = new int[3 * dm.getFaceCount()];
            int counter = 0;
            int[] face = new int[3];
            for (int i = 0; i < dm.getFaceCount(); i++){
                dm.getFaceIndices(i, face);
                for (int j = 0; j < 3; j++)
                {
                    int attr_index = attr.getMappedIndex(face[j]);
                    id[counter++] = attr_index;
                }
            }
            fv.indices.setBackingArray(id);
        }
        else
        {
            // Point clouds map values one to one onto control points.
            VertexElementFVector fv = (VertexElementFVector)geometry.createElement(type, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
            fv.data.appendStore(curve);
        }
    }

    /**
     * Returns null for a null attribute; otherwise it decodes with the attribute's own component
     * count.
     */
    static CurveData decodeAttribute(PointAttribute a, double forceU4Bytes)
    {
        if (a == null)
        {
            return null;
        }
        int components = a.getComponentCount();
        return decodeAttributeByComponents(a, components);
    }
    private static CurveData decodeAttributeByComponents(PointAttribute a, int components)
    {
        if (a == null)
            return null;
        // Only 2 to 4 components are handled, so scalar attributes give null.
        if (components < 2 || components > 4)
        {
            return null;
        }
        // Data type 9 is read as 4-byte floats, normalized 2 (unsigned bytes) as byte / 255 and 10
        // as 8-byte doubles. Any other type returns null.
        if (a.getDataType() == 9 || a.getDataType() == 2 && a.isNormalized())
        {
            // The value count is the byte length divided by the component size; for example 96
            // bytes of type 9 give 24 floats, which is 8 three-component vectors.
            float[] buffer = new float[a.getBuffer().getLength() / DracoHeader.componentSize(a.getDataType())];
            if (a.getDataType() == 9)
                EntityRecord.readFloatsInto(a.getBuffer().getData(), buffer);
            else
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = (a.getBuffer().getData()[i] & 0xFF) / 255f;
            CurveData curve = CurveData.ofVector2(10);
            curve.setComponents(components);
            curve.setCount(buffer.length / components);
            int idx = 0;
            switch(components)
            {
                case 2:
                    for(int i = 0;i<buffer.length;i+=components)
                    {
                        // Two-component values are stored as (u, 1 - v), so (0.5, 0.25) becomes
                        // (0.5, 0.75).
                        curve.setVector2(idx++, buffer[i + 0], 1 - buffer[i + 1]);
                    }
                    break;
                case 3:
                    for(int i = 0;i<buffer.length;i+=components)
                    {
                        curve.setVector3Floats(idx++, buffer[i + 0], buffer[i + 1], buffer[i + 2]);
                    }
                    break;
                case 4:
                    for(int i = 0;i<buffer.length;i+=components)
                    {
                        curve.setVector4Floats(idx++, buffer[i + 0], buffer[i + 1], buffer[i + 2], buffer[i + 3]);
                    }
                    break;
                default:
                    return null;
            }
            return curve;
        }
        else if (a.getDataType() == 10)
        {
            // Doubles are narrowed to floats and padded with zeros into four-component vectors,
            // and v is not flipped in this branch.
            double[] buffer = new double[a.getBuffer().getLength() / 8];
            EntityRecord.readDoubles(a.getBuffer().getData(), a.getBuffer().getLength(), buffer);
            CurveData curve = CurveData.ofVector2(10);
            curve.setComponents(components);
            curve.setCount(buffer.length / components);
            int idx = 0;
            switch(components)
            {
                case 2:
                    for(int i = 0;i<buffer.length;i+=components)
                    {
                        curve.setVector4Floats(idx++, (float)buffer[i + 0], (float)buffer[i + 1], 0, 0);
                    }
                    break;
                case 3:
                    for(int i = 0;i<buffer.length;i+=components)
                    {
                        curve.setVector4Floats(idx++, (float)buffer[i + 0], (float)buffer[i + 1], (float)buffer[i + 2], 0);
                    }
                    break;
                case 4:
                    for(int i = 0;i<buffer.length;i+=components)
                    {
                        curve.setVector4Floats(idx++, (float)buffer[i + 0], (float)buffer[i + 1], (float)buffer[i + 2], (float)buffer[i + 3]);
                    }
                    break;
                default:
                    return null;
            }
            return curve;
        }
        else
        {
            return null;
        }
    }

    /**
     * Decodes the bufferView content of a primitive with the KHR_draco_mesh_compression extension;
     * dracoAttrs maps glTF attribute names to the Draco attribute ids.
     */
    static Geometry decodeGltf(ArrayList<Accessor> accessors, Gltf2Mesh.Primitive prim, byte[] content, HashMap<String, Object> dracoAttrs) throws IOException, DataFormatException {
        VertexTable geo = DracoMesh.decodeGeometry(new DataReader(content), true);
        if (geo == null)
            return null;
        Geometry glGeo;
        if (geo instanceof DracoMesh)
            glGeo = new Mesh();
        else
            glGeo = new PointCloud();
        // Entries whose name has no known semantic are skipped, and the others are looked up by
        // the Draco id stored in the extension.
        for (Map.Entry<String, Object> entry : dracoAttrs.entrySet())
        {
            String attrName = entry.getKey();
            int semantic = Gltf2Document.getAttributeId(attrName);
            if (semantic == -1)
                continue;
            int attrId = PathUtils.asInteger(entry.getValue());
            PointAttribute attr = geo.findByKey(attrId);
            // Each extension attribute name must also appear among the primitive's attributes,
            // because its accessor index is unboxed here.
            int accessorId = prim.getAttributes().get(entry.getKey());
            accessors.get(accessorId);
            switch (semantic)
            {
                // Faces are added together with the positions, through the position attribute's
                // mapping. Other attributes read faces from the decoded DracoMesh, so the
                // HashMap's order of entries does not matter.
                case 0:
                    {
                        CurveData data = DracoImporter.decodeAttribute(attr,1);
                        glGeo.controlPoints.appendFrom(data);
                        if (geo instanceof DracoMesh)
                        {
                            Mesh mesh = (Mesh)glGeo;
                            DracoMesh origin = (DracoMesh)geo;
                            int[] dpindices = new int[3];
                            int[] gltfpindices = new int[3];
                            for (int pi = 0; pi < origin.getFaceCount(); pi++)
                            {
                                origin.getFaceIndices(pi, dpindices);
                                for (int k = 0; k < 3; k++)
                                {
                                    gltfpindices[k] = attr.getMappedIndex(dpindices[k]);
                                }
                                mesh.addPolygon(gltfpindices);
                            }
                        }
                    }
                    break;
                case 1:
                    DracoImporter.addAttribute(glGeo, VertexElementType.NORMAL, attr, geo, 0, false);
                    break;
                case 2:
                    DracoImporter.addAttribute(glGeo, VertexElementType.TANGENT, attr, geo, 0, false);
                    break;
                case 3:
                    DracoImporter.addAttribute(glGeo, VertexElementType.BINORMAL, attr, geo, 0, false);
                    break;
                case 4:
                    // No flipY here: decoding already stores 1 - v, which cancels the 1 - v
                    // written by the in-process glTF encoder, so an exported v of 0.25 comes back
                    // as 0.25.
                    DracoImporter.addAttribute(glGeo, VertexElementType.UV, attr, geo, 0, false);
                    break;
                case 7:
                    DracoImporter.addAttribute(glGeo, VertexElementType.VERTEX_COLOR, attr, geo, 0, false);
                    break;
            }
        }
        return glGeo;
    }
}
