/*
 * Builds a Scene from an X file. importInto reads the 16-byte header, picks a binary or text token
 * stream, then loops over top-level tokens, sending template sections to readSection and named
 * objects to dispatchObject. Frames become nodes under the scene root with transforms and meshes,
 * and meshes get control points, polygons, normals, UVs and per-polygon material indices.
 * Skinning, animation and several other mesh children are parsed only to move past them. All
 * readers share tokenReader, loadOptions and sceneBuilder, which importInto must set first, and
 * the materials map that links top-level materials to later references.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

final class XImporter implements Importer {
    private XTokenStream tokenReader;
    private Scene scene;
    /**
     * Top-level named materials keyed by name, filled in stream order, so a mesh can only
     * reference a material that appeared before it.
     */
    private HashMap<String, Material> materials;
    private XLoadOptions loadOptions;
    private SceneBuilder sceneBuilder;

    @Override
    public final void importInto(ImportContext context) throws IOException, ParseException {
        // The whole 16-byte header is consumed here, so the token reader starts reading right
        // after it.
        byte[] header = new byte[16];
        context.getStream().read(header, 0, header.length);
        this.scene = context.getScene();
        // Options of another type are copied into a fresh XLoadOptions, so later code can always
        // read X load settings such as getFlipCoordinateSystem.
        this.loadOptions = context.getOptions() instanceof XLoadOptions ? (XLoadOptions) context.getOptions() : null;
        if (this.loadOptions == null) {
            this.loadOptions = new XLoadOptions();
            if (context.getOptions() != null)
            {
                this.loadOptions.copyFrom(context.getOptions());
            }
        }

        this.sceneBuilder = SceneBuilder.create(this.scene, this.loadOptions);
        int magic;
        // "xof " signature
        if ((magic = BinaryReader.readInt(header, 0)) != 543584120) { 
            throw new ImportException("Input stream is not a X file."); 
        }
        int format = BinaryReader.readInt(header, 8);
        // The resolved charset, with UTF-8 as fallback, decodes both names and string values in
        // either format.
        Charset encoding = this.loadOptions.resolveEncoding(StandardCharsets.UTF_8);
        if (format == 544106850) {
            // binary format; the float size field selects 64-bit floats
            boolean boolean64 = false;
            final int FLOAT64 = 875966512;
            // Any value other than FLOAT64 in the field at offset 12 keeps 4-byte floats.
            if (BinaryReader.readInt(header, 12) == FLOAT64) {
                boolean64 = true; 
            }
            tokenReader = new BinaryXTokenReader(context.getStream(), encoding, boolean64);
        } else if (format == 544503924) {
            tokenReader = new XFileReader(context.getStream(), encoding);
        } else {
            throw new UnsupportedOperationException("Unsupported X format."); 
        }

        XToken token = new XToken();
        // At top level, only a type 31 token, which opens a section, or a type 1 name token, which
        // opens an object, is accepted; anything else throws.
        while (this.tokenReader.nextToken(token)) {
            switch (token.type) {
                case 31:
                    this.readSection(); 
                    break;
                case 1:
                    String objectName = (String) token.value;
                    this.dispatchObject(objectName); 
                    break;
                default:
                    throw new UnsupportedOperationException(); 
            }
        }
    }

    /**
     * Parses a template declaration only to advance the stream: a name, a type 10 token, a type 5
     * token, then member lines until the closing type 11.
     */
    private void readSection() throws IOException, ParseException {
        String sectionName = (String) this.tokenReader.readValue(1);
        this.tokenReader.readValue(10);
        NamedKey key = new NamedKey(sectionName);
        this.tokenReader.readValue(5);
        XToken token = new XToken();
        while (true) {
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            this.tokenReader.nextRequired(token);
            if (token.type == 11) {
                break; 
            }
            if (token.type == 14) {
                // Everything from a type 14 token through the next type 15 is skipped as one unit.
                do {
                    this.tokenReader.nextRequired(token); 
                }
                while(token.type != 15);
                continue;
            }
            boolean isArray;
            // A type 52 token marks an array member: the element-type token after it is consumed,
            // then the member name, then the dimension token between types 14 and 15.
            if (isArray = token.type == 52) { 
                this.tokenReader.nextRequired(token); 
            }
            String memberName = (String) this.tokenReader.readValue(1);
            if (isArray) {
                this.tokenReader.readValue(14);
                this.tokenReader.nextRequired(token);
                this.tokenReader.readValue(15);
            }

            // Each member line, array or not, must end with a type 20 token.
            this.tokenReader.readValue(20);
        }
    }

    private void dispatchObject(String objectName) throws IOException, ParseException {
        Cancellation.checkCancelled(this.loadOptions.cancellationToken);
        if ("AnimTicksPerSecond".equals(objectName)) {
            this.readAnimTicks(); 
        }
        else if ("Material".equals(objectName)) {
            Material material;
            // Materials with a null or empty name are built but not recorded, so nothing can
            // reference them later.
            if ((material = this.readMaterial()).getName() != null && material.getName().length() != 0) {
                this.materials.put(material.getName(), material);
            }
        }
        else if ("Frame".equals(objectName)) {
            this.readFrame(this.scene.getRootNode());
        }
        else if ("AnimationSet".equals(objectName)) {
            this.readAnimationSet();
        }
        else if ("Animation".equals(objectName)) {
            this.readAnimation(); 
        }
        else {
            this.skipObject(); 
        }

        // Consumes any extra closing tokens left after the object, so the top-level loop next sees
        // a new object or section.
        while (this.tokenReader.acceptType(11)){} 
    }

    private void skipObject() throws IOException, ParseException {
        // Starts at one for the object's own open block; each type 10 adds one and each type 11
        // subtracts one, so nested blocks are skipped whole. For example, tokens 10 then 11 then
        // 11 take the count from 1 to 2 to 1 to 0.
        int bracketCount = 1;
        XToken token = new XToken();
        this.tokenReader.readName();
        while (bracketCount > 0) {
            this.tokenReader.nextRequired(token);
            if (token.type == 10) { 
                ++bracketCount; 
            }
            if (token.type == 11) { 
                --bracketCount; 
            }
        }
    }

    private void readAnimTicks() throws IOException, ParseException {
        this.tokenReader.readName();
        // The ticks value is read to advance the stream and is not applied to the scene.
        this.tokenReader.readInt();
        this.tokenReader.readValue(11);
    }

    private Material readMaterial() throws IOException, ParseException {
        Cancellation.checkCancelled(this.loadOptions.cancellationToken);
        String name = this.tokenReader.readName();
        PhongMaterial materialData = new PhongMaterial(name);
        FVector4 diffuseColor = this.tokenReader.readVector4();
        materialData.setDiffuseColor(new Vector3((double) diffuseColor.x, (double) diffuseColor.y, (double) diffuseColor.z));
        // Diffuse alpha becomes transparency as 1 minus alpha; an alpha of 0.25 gives 0.75.
        materialData.setTransparency(1 - diffuseColor.w);
        float shininess = this.tokenReader.readFloat();
        materialData.setShininess(shininess);
        FVector3 specularColor = this.tokenReader.readVector3();
        materialData.setSpecularColor(new Vector3(specularColor));
        FVector3 emissiveColor = this.tokenReader.readVector3();
        materialData.setEmissiveColor(new Vector3(emissiveColor));
        boolean found;
        // Both spellings of the texture child are accepted; when neither is present, no texture
        // block is read.
        if (!(found = this.tokenReader.acceptWord("TextureFilename")) && !(found = this.tokenReader.acceptWord("TextureFileName"))) {
        }
        else {
            this.tokenReader.readName();
            String textureFile = this.tokenReader.readString();
            this.tokenReader.readValue(11);
            // An empty or null file name leaves the material without a diffuse texture.
            if (textureFile != null && textureFile.length() != 0) { 
                Texture teTexture;
                (teTexture = new Texture()).setFileName(textureFile);
                materialData.setTexture("DiffuseColor", teTexture);
            }
        }

        if (this.tokenReader.acceptWord("EffectInstance")) {
            this.readEffectInstance();
        }
        // Reads the material's closing token; any other trailing child would fail here.
        this.tokenReader.readValue(11);
        return materialData;
    }

    private void readEffectInstance() throws IOException, ParseException {
        this.tokenReader.readName();
        this.tokenReader.readValue(2);
        this.tokenReader.acceptType(20);
        // Each parameter block holds its type name, an object name, a string, an optional type 20
        // token, a payload that depends on the type, and a closing type 11; an unknown parameter
        // type throws.
        while (!this.tokenReader.acceptType(11)) {
            String paramName = (String) this.tokenReader.readValue(1);
            this.tokenReader.readName();
            this.tokenReader.readValue(2);
            this.tokenReader.acceptType(20);
            if ("EffectParamDWord".equals(paramName)) {
                this.tokenReader.readInt();
            }
            else if ("EffectParamFloats".equals(paramName)) {
                // A float parameter carries an integer followed by a float list.
                this.tokenReader.readInt();
                this.tokenReader.readFloatArray();
            }
            else if ("EffectParamString".equals(paramName)) {
                this.tokenReader.readValue(2);
                this.tokenReader.acceptType(20);
            }
            else {
                throw new ImportException("Unsupported effect param " + paramName); 
            }
            this.tokenReader.readValue(11);
        }
    }

    private void readFrame(Node parentNode) throws IOException, ParseException {
        Cancellation.checkCancelled(this.loadOptions.cancellationToken);
        String frameName = this.tokenReader.readName();
        // The node is created before the children are read, so nested frames and meshes attach
        // under it; nesting depth maps to recursion depth.
        Node currentNode = this.sceneBuilder.addNamedEmptyChild(parentNode, frameName);
        while (!this.tokenReader.acceptType(11)) {
            String typeName = (String) this.tokenReader.readValue(1);
            if ("Frame".equals(typeName)) {
                this.readFrame(currentNode); 
            }
            else if ("FrameTransformMatrix".equals(typeName)) {
                currentNode.getTransform().setTransformMatrix(this.readMatrix()); 
            }
            else if ("ObjectMatrixComment".equals(typeName)) {
                // The comment matrix is parsed only to advance the stream and does not affect the
                // node.
                this.readMatrix(); 
            }
            else if ("Mesh".equals(typeName)) {
                this.readMesh(currentNode); 
            }
            else {
                throw new UnsupportedOperationException("Unsupported frame child object " + typeName); 
            }
        }
    }

    private Matrix4 readMatrix() throws IOException, ParseException {
        Cancellation.checkCancelled(this.loadOptions.cancellationToken);
        this.tokenReader.readName();
        double[] data = new double[16];
        for (int i = 0; i < data.length; i++) {
            data[i] = this.tokenReader.readFloat();
            // Type 20 separators between values and after the last one are optional.
            this.tokenReader.acceptType(20);
        }
        this.tokenReader.acceptType(20);
        this.tokenReader.readValue(11);
        Matrix4 m = new Matrix4(data);
        // Negating row 2 and column 2, with m22 flipped twice and so unchanged, equals conjugating
        // by a Z mirror, matching the z negation in flipVertices; for example, m32 = 5 becomes -5
        // while m22 = 0.5 stays 0.5.
        m.m20 = -m.m20;
        m.m21 = -m.m21;
        m.m22 = -m.m22;
        m.m23 = -m.m23;
        m.m02 = -m.m02;
        m.m12 = -m.m12;
        m.m32 = -m.m32;
        m.m22 = -m.m22;
        // flipVertices turns the points by FLIP_X too; the frame must turn with them
        if (this.loadOptions.getFlipCoordinateSystem())
            m = Matrix4.mul(Matrix4.mul(TransformMatrices.FLIP_X, m), TransformMatrices.FLIP_X);
        return m;
    }

    private void readMesh(Node currentNode) throws IOException, ParseException {
        Cancellation.checkCancelled(this.loadOptions.cancellationToken);
        String objectId = this.tokenReader.readName();
        Mesh mesh = new Mesh(objectId);
        this.sceneBuilder.addEntity(currentNode, mesh);
        // The vertex count is followed by three floats per vertex; w is fixed to 1.
        int vertexNum = this.tokenReader.readInt();
        Vector4[] controlPoints = (Vector4[]) ArrayFactory.vector4Factory.create(vertexNum);
        for (int i = 0; i < vertexNum; i++) {
            controlPoints[i].x = this.tokenReader.readFloat();
            controlPoints[i].y = this.tokenReader.readFloat();
            controlPoints[i].z = this.tokenReader.readFloat();
            controlPoints[i].w = 1.0;
            this.tokenReader.acceptType(20);
        }

        int polygonNum = this.tokenReader.readInt();
        // The index buffer is shared by all polygons and doubles whenever one is larger; a
        // 150-index polygon grows it from 100 to 200.
        int[] indices = new int[100];
        for (int i = 0; i < polygonNum; i++) {
            int polygonSize = this.tokenReader.readInt();
            if (polygonSize < 0) {
                throw new ImportException("Invalid polygon size");
            }
            for (int j = 0; j < polygonSize; j++) {
                if (j >= indices.length) {
                    indices = Arrays.copyOf(indices, indices.length * 2);
                }
                indices[j] = this.tokenReader.readInt();
            }
            // readNormals applies the same reorder to its face indices, so normal indices stay
            // aligned with polygon corners.
            ValueHelpers.reorderIndices(indices, 0, polygonSize);
            mesh.polygons.addPolygonRange(indices, 0, polygonSize);
            this.tokenReader.acceptType(20);
        }
        // Conversion runs after every vertex is read and before storing, so the mesh only ever
        // holds converted positions.
        this.flipVertices(controlPoints);
        mesh.controlPoints.setFromVectors(controlPoints);

        // Mesh children are read until the mesh's closing type 11; an unknown child type throws.
        while (!this.tokenReader.acceptType(11)) {
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            String child = (String) this.tokenReader.readValue(1);
            if ("MeshNormals".equals(child)) {
                this.readNormals(mesh);
            }
            else if ("MeshFaceWraps".equals(child)) {
                this.readFaceWraps();
            }
            else if ("MeshTextureCoords".equals(child)) {
                this.readTextureCoords(mesh);
            }
            else if ("VertexDuplicationIndices".equals(child)) {
                this.readDuplicationIndices();
            }
            else if ("MeshMaterialList".equals(child)) {
                this.readMaterialList(mesh);
            }
            else if ("XSkinMeshHeader".equals(child)) {
                this.readSkinMeshHeader();
            }
            else if ("SkinWeights".equals(child)) {
                this.readSkinWeights();
            }
            else if ("DeclData".equals(child)) {
                this.readDeclData();
            }
            else if ("MeshVertexColors".equals(child)) {
                this.readVertexColors();
            }
            else if ("FVFData".equals(child)) {
                this.readFvfData();
            }
            else
            {
                throw new UnsupportedOperationException("Unsupported mesh child object " + child);
            }
        }
    }

    private void flipVertices(Vector4[] controlPoints) {
        for (int j = 0; j < controlPoints.length; j++) {
            // Every vector has z negated first, so (1, 2, 3) becomes (1, 2, -3), and FLIP_X is
            // applied afterwards only when the load options request it.
            controlPoints[j].z = -controlPoints[j].z; 
        }
        if (this.loadOptions.getFlipCoordinateSystem()) { 
            TransformMatrices.transformVector4s(controlPoints, TransformMatrices.FLIP_X); 
        }
    }

    private void readFaceWraps() throws IOException, ParseException {
        this.tokenReader.readName();
        int count = this.tokenReader.readInt();
        // Each entry is two integers with optional separators, read only to advance the stream.
        for (int i = 0; i < count; i++) {
            this.tokenReader.readInt();
            this.tokenReader.acceptType(20);
            this.tokenReader.readInt();
            this.tokenReader.acceptType(20);
            this.tokenReader.acceptType(20);
        }
        this.tokenReader.readValue(11);
    }

    private void readVertexColors() throws IOException, ParseException {
        this.tokenReader.readName();
        int count = this.tokenReader.readInt();
        for (int i = 0; i < count; i++)
        {
            // The index and color are read to advance the stream and are not stored on the mesh.
            int index = this.tokenReader.readInt();
            // four floats: an array read would take the next entry's index for a fifth
            FVector4 color = this.tokenReader.readVector4();
            this.tokenReader.acceptType(20);
        }
        this.tokenReader.readValue(11);
    }

    private void readFvfData() throws IOException, ParseException {
        this.tokenReader.readName();
        // Two integers and one integer list are read, and nothing is stored.
        this.tokenReader.readInt();
        this.tokenReader.readInt();
        this.tokenReader.readIntArray();
        this.tokenReader.readValue(11);
    }

    private void readDeclData() throws IOException, ParseException {
        this.tokenReader.readName();
        // The list is read whole and not applied to the mesh.
        int[] data = this.tokenReader.readIntArray();
        this.tokenReader.readValue(11);
    }

    private void readSkinWeights() throws IOException, ParseException {
        this.tokenReader.readName();
        // Frame name, vertex indices and weights are read but not turned into skinning data.
        String frameName = this.tokenReader.readString();
        int[] indices = this.tokenReader.readIntArray();
        float[] weights = this.tokenReader.readFloatArray();
        this.tokenReader.readValue(11);
    }

    private void readSkinMeshHeader() throws IOException, ParseException {
        this.tokenReader.readName();
        // Header values are read as one integer list and not used further.
        int[] data = this.tokenReader.readIntArray();
        this.tokenReader.readValue(11);
    }

    private void readMaterialList(Mesh teobject) throws IOException, ParseException {
        String name = this.tokenReader.readName();
        int[] data = this.tokenReader.readIntArray();
        // data[1] is the index count and the indices follow from data[2]; for example, {2, 3, 0,
        // 1, 0} yields indices {0, 1, 0}, while a count above data.length - 2 throws.
        if (data.length < 2) {
            throw new ImportException("Invalid material list");
        }
        int count = data[1];
        if (count < 0 || count > data.length - 2) {
            throw new ImportException("Invalid material list");
        }
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = data[2 + i];
        }
        // One material index per polygon, taken from the list in order.
        VertexElementMaterial element = (VertexElementMaterial) this.sceneBuilder.createVertexElement(teobject, VertexElementType.MATERIAL);
        element.mappingMode = MappingMode.POLYGON;
        element.indices.appendArray(indices);
        // Inline materials go straight onto the mesh's parent node and are not added to the name
        // map.
        while (this.tokenReader.acceptWord("Material")) {
            Material material = this.readMaterial();
            teobject.getParentNode().getMaterials().add(material);
        }
        // Each reference is a type 10 block holding one name; names not found in the map are
        // skipped without error.
        while (this.tokenReader.acceptType(10)) {
            String reference = (String) this.tokenReader.readValue(1);
            Material[] found = new Material[1];
            if (PathUtils.tryGetValue(this.materials, reference, found)) {
                Material temp=found[0];
                teobject.getParentNode().getMaterials().add(temp);
            }
            this.tokenReader.readValue(11);
        }
        this.tokenReader.readValue(11);
    }

    private void readDuplicationIndices() throws IOException, ParseException {
        this.tokenReader.readName();
        int count = this.tokenReader.readInt();
        // The integer after the count is read before the loop, so count + 1 integers follow the
        // count; a count of 3 reads four more.
        int value = this.tokenReader.readInt();
        for (int i = 0; i < count; i++) {
            value = this.tokenReader.readInt();
        }
        this.tokenReader.readValue(11);
    }

    private void readTextureCoords(Mesh teobject) throws IOException, ParseException {
        this.tokenReader.readName();
        int count = this.tokenReader.readInt();
        float[] coords = this.tokenReader.readFloatArray();
        // The count may not exceed half the number of floats; 10 floats allow at most 5
        // coordinates.
        if (count < 0 || count > coords.length / 2) {
            throw new ImportException("Invalid texture coordinate count");
        }
        FVector2[] arr = (FVector2[]) ArrayFactory.fVector2Factory.create(count);
        for (int i = 0, j = 0; i < count; i++, j += 2) {
            // V is flipped, so (0.25, 0.2) is stored as (0.25, 0.8).
            arr[i] = new FVector2(coords[j], 1.0f - coords[j + 1]);
        }
        VertexElementUV vec = (VertexElementUV) this.sceneBuilder.createVertexElement(teobject, VertexElementType.UV, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        vec.data.addVector2Array(arr);
        this.tokenReader.readValue(11);
    }

    private void readNormals(Mesh teobject) throws IOException, ParseException {
        String name = this.tokenReader.readName();
        int count = this.tokenReader.readInt();
        // Normals are stored once and referenced per polygon corner through the indices read
        // below.
        VertexElementNormal vec = (VertexElementNormal) this.sceneBuilder.createVertexElement(teobject, VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
        vec.data.reserve(count);

        // normals take the same conversion as the positions
        Vector4[] normals = new Vector4[count];
        for (int i = 0; i < count; i++) {
            float x = this.tokenReader.readFloat();
            float y = this.tokenReader.readFloat();
            float z = this.tokenReader.readFloat();
            // w is 0 for direction vectors, so normals pass through the same flipVertices
            // conversion as positions.
            normals[i] = new Vector4(x, y, z, 0.0);
            this.tokenReader.acceptType(20);
        }
        this.flipVertices(normals);
        for (Vector4 n : normals)
            vec.data.addFloats4((float) n.x, (float) n.y, (float) n.z, 0.0f);

        int faceNum = this.tokenReader.readInt();
        // Shared face index buffer that doubles like the one in readMesh whenever a face has more
        // indices than it holds.
        int[] indices = new int[104];
        for (int i = 0; i < faceNum; i++) {
            int faceSize = this.tokenReader.readInt();
            if (faceSize < 0) {
                throw new ImportException("Invalid face size");
            }
            for (int j = 0; j < faceSize; j++) {
                if (j >= indices.length) {
                    indices = Arrays.copyOf(indices, indices.length * 2);
                }
                indices[j] = this.tokenReader.readInt();
            }
            ValueHelpers.reorderIndices(indices, 0, faceSize);
            for (int j = 0; j < faceSize; j++) {
                vec.indices.add(indices[j]);
            }
            this.tokenReader.acceptType(20);
        }
        this.tokenReader.readValue(11);
    }

    private void readAnimationSet() throws IOException, ParseException {
        String name = this.tokenReader.readName();
        XToken token = new XToken();
        while (!this.tokenReader.acceptType(11)) {
            this.tokenReader.nextRequired(token);
            // Only Animation objects are allowed inside a set; any other token throws.
            if (token.type != 1 || !"Animation".equals((String) token.value)) {
                throw new ImportException("Unexpected animation data"); 
            }
            this.readAnimation();
        }
    }

    private void readAnimation() throws IOException, ParseException {
        String name = this.tokenReader.readName();

        XToken token = new XToken();
        while (!this.tokenReader.acceptType(11)) {
            Cancellation.checkCancelled(this.loadOptions.cancellationToken);
            this.tokenReader.nextToken(token);
            // A type 10 block holds name references, which are read until its closing type 11 and
            // not applied.
            if (token.type == 10) { 
                while (!this.tokenReader.acceptType(11)) { 
                    this.tokenReader.readValue(1); 
                }
                continue;
            }
            if (token.type != 1) {
                throw new ImportException("Unexpected token in animation section"); 
            }
            String animObject = token.value.toString();
            if ("AnimationKey".equals(animObject)) {
                this.readAnimationKeys(); 
            }
            else if ("AnimationOptions".equals(animObject)) {
                this.readAnimationOptions(); 
            }
            else {
                throw new ImportException("Not supported element in Animation object"); 
            }
        }
    }

    private void readAnimationKeys() throws IOException, ParseException {
        String frameName = this.tokenReader.readName();
        int keyType = this.tokenReader.readInt();
        int keyCount = this.tokenReader.readInt();
        this.tokenReader.acceptType(20);
        // Each key holds a time value, an element count and that many floats, with optional
        // separators; the values are read but no animation is built.
        for (int i = 0; i < keyCount; i++) {
            int index = this.tokenReader.readInt();
            this.tokenReader.acceptType(20);
            int elemCount = this.tokenReader.readInt();
            this.tokenReader.acceptType(20);
            for (int j = 0; j < elemCount; j++) {
                float val = this.tokenReader.readFloat();
                this.tokenReader.acceptType(20);
            }
            this.tokenReader.acceptType(20);
        }
        this.tokenReader.readValue(11);
    }

    private void readAnimationOptions() throws IOException, ParseException {
        String frameName = this.tokenReader.readName();
        // Options are read as one integer list and not applied.
        int[] opts = this.tokenReader.readIntArray();
        this.tokenReader.readValue(11);
    }

    public XImporter() {
        try {
            new Stack<>();
            // Each importer gets its own material map, so names from one load never resolve in
            // another.
            this.materials = new HashMap<String, Material>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
