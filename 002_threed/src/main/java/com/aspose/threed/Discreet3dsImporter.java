/*
 * Walks the chunk tree with one shared BinaryReader. At each level, readNext on the parent gives
 * the next chunk type, a ChunkReader made right after it covers that chunk, and skipPayload on it
 * is called before the parent moves on. Materials are read into a map by name and looked up when
 * an object's face groups name them, so a material only reaches a mesh when its chunk comes
 * earlier in the editor chunk. Any IOException other than an ImportException surfaces as a
 * truncated-or-damaged error.
 */
package com.aspose.threed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads 3DS files: the materials and named triangle meshes of the editor chunk. Each object becomes
 * a child of the root node; its local matrix chunk, followed by the file's Z up to Y up, becomes the
 * node's transform, and its vertices, stored in world space, are taken into that frame. Lights,
 * cameras and the keyframer chunk are passed over.
 */
final class Discreet3dsImporter implements Importer {
    /**
     * Shared by every chunk handler; each ChunkReader is built over it.
     */
    private BinaryReader reader;
    private SceneBuilder sceneBuilder;
    /**
     * Keyed by material name; filled by readMaterial and read by readMesh.
     */
    private final HashMap<String, Material> materials = new HashMap<String, Material>();

    @Override
    public final void importInto(ImportContext context) throws IOException {
        this.sceneBuilder = SceneBuilder.create(context.getScene(), context.getOptions());
        this.reader = new BinaryReader(context.getStream());
        try {
            // The first two bytes must equal the main chunk id; anything else is rejected before
            // any chunk is read.
            if (reader.readUnsignedShort() != 0x4d4d)
                throw new ImportException("The input is not a 3DS file.");
            ChunkReader main = new ChunkReader(reader);
            while (main.readNext()) {
                // Only the editor chunk is read; every other top-level chunk is skipped whole.
                if (main.chunkType == 0x3d3d)
                    readEditor(new ChunkReader(reader), context.getScene());
                else
                    main.skipChunk();
            }
        } catch (ImportException e) {
            // Errors already reported keep their own message instead of being wrapped as
            // truncation.
            throw e;
        } catch (IOException e) {
            throw new ImportException("The 3DS file is truncated or damaged.", e);
        }
    }

    /** A zero-terminated UTF-8 string. */
    private String readString() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        // Reads until a zero byte, which is consumed but not kept; -1 is taken as the end of the
        // data.
        while ((b = reader.getBaseStream().readByte()) != 0) {
            if (b == -1)
                throw new ImportException("The 3DS file ends inside a string.");
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private void readEditor(ChunkReader editor, Scene scene) throws IOException {
        while (editor.readNext()) {
            // A child reader is made for every editor chunk, handled or not, so skipPayload below
            // can move past each one.
            ChunkReader chunk = new ChunkReader(reader);
            if (editor.chunkType == 0xafff) {
                readMaterial(chunk);
            } else if (editor.chunkType == 0x4000) {
                // The node is named and attached before its sub-chunks are read, so an object
                // without a mesh still appears as an empty node.
                Node node = new Node(readString());
                sceneBuilder.addChild(scene.getRootNode(), node);
                while (chunk.readNext()) {
                    // Only the triangle mesh sub-chunk is read; others are skipped.
                    if (chunk.chunkType == 0x4100)
                        readMesh(new ChunkReader(reader), node);
                    else
                        chunk.skipChunk();
                }
            }
            chunk.skipPayload();
        }
    }

    private void readMaterial(ChunkReader chunk) throws IOException {
        PhongMaterial material = new PhongMaterial();
        while (chunk.readNext()) {
            int type = chunk.chunkType;
            ChunkReader c = new ChunkReader(reader);
            if (type == 0xa000) {
                material.setName(readString());
                // A material enters the map only through its name chunk. A later material of the
                // same name replaces it there, while later chunks still update this object.
                materials.put(material.getName(), material);
            } else if (type == 0xa010) {
                material.setAmbientColor(readColor(c));
            } else if (type == 0xa020) {
                material.setDiffuseColor(readColor(c));
            } else if (type == 0xa030) {
                material.setSpecularColor(readColor(c));
            } else if (type == 0xa040) {
                material.setShininess(readPercent(c));
            } else if (type == 0xa041) {
                material.setSpecularFactor(readPercent(c));
            } else if (type == 0xa050) {
                material.setTransparency(readPercent(c));
            } else if (type == 0xa200 || type == 0xa33d || type == 0xa220 || type == 0xa204 || type == 0xa210 || type == 0xa230) {
                // The texture chunk type selects the slot; 0xa230 falls to NormalMap.
                String slot = type == 0xa200 ? "DiffuseColor" : type == 0xa33d ? "EmissiveColor" : type == 0xa220 ? "ReflectionColor"
                        : type == 0xa204 ? "SpecularColor" : type == 0xa210 ? "TransparentColor" : "NormalMap";
                material.setTexture(slot, readTexture(c));
            }
            c.skipPayload();
        }
    }

    /** A color chunk holds one color sub-chunk: three floats, or three bytes scaled to 0..1. */
    private Vector3 readColor(ChunkReader chunk) throws IOException {
        // Stays null without a color sub-chunk, and with several the last wins. Bytes scale by
        // 255, so 128 gives about 0.502.
        Vector3 color = null;
        while (chunk.readNext()) {
            int type = chunk.chunkType;
            ChunkReader c = new ChunkReader(reader);
            if (type == 0x0010 || type == 0x0013)
                color = new Vector3(reader.readFloat(), reader.readFloat(), reader.readFloat());
            else if (type == 0x0011 || type == 0x0012)
                color = new Vector3(reader.readUnsignedByte() / 255.0, reader.readUnsignedByte() / 255.0, reader.readUnsignedByte() / 255.0);
            c.skipPayload();
        }
        return color;
    }

    /** A percentage chunk holds a short from 0 to 100, or a float kept as it is. */
    private double readPercent(ChunkReader chunk) throws IOException {
        // Stays 0 without a value sub-chunk, and the last one wins; a short of 50 gives 0.5.
        double value = 0;
        while (chunk.readNext()) {
            int type = chunk.chunkType;
            ChunkReader c = new ChunkReader(reader);
            if (type == 0x0030)
                value = reader.readShort() / 100.0;
            else if (type == 0x0031)
                value = reader.readFloat();
            c.skipPayload();
        }
        return value;
    }

    private Texture readTexture(ChunkReader chunk) throws IOException {
        Texture texture = new Texture();
        // Scale defaults to 1 and offset to 0 when their chunks are missing.
        Vector2 scale = new Vector2(1, 1);
        Vector2 offset = new Vector2();
        while (chunk.readNext()) {
            int type = chunk.chunkType;
            ChunkReader c = new ChunkReader(reader);
            if (type == 0xa300) {
                texture.setFileName(readString());
            } else if (type == 0xa354) {
                scale.x = reader.readFloat();
            } else if (type == 0xa356) {
                scale.y = reader.readFloat();
            } else if (type == 0xa358) {
                offset.x = reader.readFloat();
            } else if (type == 0xa35a) {
                offset.y = reader.readFloat();
            } else if (type == 0xa351) {
                // Mirror wins over border when both bits are set; with neither, the wrap modes are
                // left unchanged.
                int flags = reader.readUnsignedShort();
                if ((flags & 0x0002) != 0) {
                    texture.setWrapModeU(WrapMode.MIRROR);
                    texture.setWrapModeV(WrapMode.MIRROR);
                } else if ((flags & 0x0010) != 0) {
                    texture.setWrapModeU(WrapMode.BORDER);
                    texture.setWrapModeV(WrapMode.BORDER);
                }
            }
            c.skipPayload();
        }
        texture.setUVScale(scale);
        texture.setUVTranslation(offset);
        return texture;
    }

    private void readMesh(ChunkReader chunk, Node node) throws IOException {
        Mesh mesh = new Mesh();
        ArrayList<String> groupNames = new ArrayList<String>();
        ArrayList<int[]> groupFaces = new ArrayList<int[]>();
        int faceCount = 0;
        // Without a matrix chunk this stays identity, and vertices keep their stored coordinates.
        Matrix4 toLocal = Matrix4.getIdentity();
        while (chunk.readNext()) {
            int type = chunk.chunkType;
            ChunkReader c = new ChunkReader(reader);
            if (type == 0x4110) {
                // Counts are unsigned shorts, so there are at most 65535 vertices or faces.
                int count = reader.readUnsignedShort();
                for (int i = 0; i < count; i++)
                    mesh.controlPoints.addPoint3(reader.readFloat(), reader.readFloat(), reader.readFloat());
            } else if (type == 0x4120) {
                faceCount = reader.readUnsignedShort();
                for (int i = 0; i < faceCount; i++) {
                    int a = reader.readUnsignedShort();
                    int b = reader.readUnsignedShort();
                    int d = reader.readUnsignedShort();
                    // The fourth short of each face is read and ignored.
                    reader.readUnsignedShort();
                    mesh.createPolygon(a, b, d);
                }
                // the material groups follow the face list inside the face chunk
                while (c.readNext()) {
                    ChunkReader group = new ChunkReader(reader);
                    // Each group holds a material name, a face count and that many face indices.
                    if (c.chunkType == 0x4130) {
                        groupNames.add(readString());
                        int[] faces = new int[reader.readUnsignedShort()];
                        for (int i = 0; i < faces.length; i++)
                            faces[i] = reader.readUnsignedShort();
                        groupFaces.add(faces);
                    }
                    group.skipPayload();
                }
            } else if (type == 0x4140) {
                int count = reader.readUnsignedShort();
                VertexElementUV uv = sceneBuilder.createUvElement(mesh, TextureMapping.DIFFUSE);
                // One UV pair per control point, stored directly.
                uv.mappingMode = MappingMode.CONTROL_POINT;
                uv.referenceMode = ReferenceMode.DIRECT;
                for (int i = 0; i < count; i++)
                    uv.data.addFloats2(reader.readFloat(), reader.readFloat());
            } else if (type == 0x4160) {
                Matrix4 m = Matrix4.getIdentity();
                // Twelve floats fill rows 0 to 3 of the first three columns; the m*3 entries keep
                // their identity values.
                m.m00 = reader.readFloat(); m.m01 = reader.readFloat(); m.m02 = reader.readFloat();
                m.m10 = reader.readFloat(); m.m11 = reader.readFloat(); m.m12 = reader.readFloat();
                m.m20 = reader.readFloat(); m.m21 = reader.readFloat(); m.m22 = reader.readFloat();
                m.m30 = reader.readFloat(); m.m31 = reader.readFloat(); m.m32 = reader.readFloat();
                // A rotation of -90 degrees about X, combined with the object matrix to form the
                // node's transform.
                Matrix4 axisCorrection = Quaternion.fromEulerAngle(new Vector3(-Math.PI / 2, 0, 0)).toMatrix();
                node.getTransform().setTransformMatrix(Matrix4.mul(axisCorrection, m));
                // The inverse of the stored matrix, without the axis correction, takes world-space
                // vertices back into the object's own frame.
                toLocal = m.inverse();
            }
            c.skipPayload();
        }
        // Vertices are converted only after all sub-chunks, so the matrix chunk may come before or
        // after the vertex chunk.
        for (int i = 0; i < mesh.controlPoints.size(); i++)
            mesh.controlPoints.set(i, Matrix4.mul(toLocal, (Vector4) mesh.controlPoints.get(i)));
        // an object written for a node without geometry has no vertices
        if (mesh.controlPoints.size() == 0)
            return;
        // Past the early return the node gets its mesh; an object with no vertices gets neither a
        // mesh nor group materials.
        sceneBuilder.addEntity(node, mesh);
        // Entries default to 0, so faces outside every group use the node's first material.
        int[] faceMaterials = new int[faceCount];
        for (int g = 0; g < groupNames.size(); g++) {
            Material material = materials.get(groupNames.get(g));
            // Groups naming an unknown material, including one defined later in the file, are
            // skipped.
            if (material == null)
                continue;
            // Each material is added to the node once, and its position in the node's list is the
            // face index.
            if (!node.getMaterials().contains(material))
                sceneBuilder.addMaterial(node, material);
            int index = node.getMaterials().indexOf(material);
            for (int face : groupFaces.get(g)) {
                // Face indices past the face count are ignored.
                if (face < faceCount)
                    faceMaterials[face] = index;
            }
        }
        // Example: groups A {0,2} and B {1} over three faces give materials [A, B] and indices {0,
        // 1, 0}. A per-polygon element is made only with two or more materials.
        if (node.getMaterials().size() > 1) {
            VertexElementMaterial element = (VertexElementMaterial) sceneBuilder.createVertexElement(mesh, VertexElementType.MATERIAL,
                    MappingMode.POLYGON, ReferenceMode.INDEX_TO_DIRECT);
            element.indices.appendArray(faceMaterials);
        }
    }
}
