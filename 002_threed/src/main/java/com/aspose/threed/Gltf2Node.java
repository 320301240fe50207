/*
 * Holds one glTF node as parsed from or written to JSON: camera, mesh and skin indices, child
 * indices, local matrix, rotation, scale, translation, weights, and an optional
 * KHR_materials_common extension that names a light. loadFields hands the current value of each
 * field to an ExtensibleProperty reader through a one-element array and stores back what the
 * reader leaves there, while writeTo emits the same fields in a fixed order. The matrix starts as
 * identity, so hasMatrix, set in loadName, records whether the JSON actually had a matrix key.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class Gltf2Node extends GltfObject {
    /**
     * Reads the light index of the node-level KHR_materials_common extension; getLight returns it,
     * or null when the extension is absent.
     */
    static class KhrMaterialsCommonExtension extends GltfObject {
        private Integer light = null;

        @Override
        public final void loadFields(HashMap<String, Object> allProperties) {
            Integer[] lightRef = new Integer[1];
            super.loadFields(allProperties);
            lightRef[0] = light;
            ExtensibleProperty.readIntBoxed(allProperties, "light", lightRef);
            light = lightRef[0];
            loadName(allProperties);
        }
    }

    private Integer camera;
    /**
     * Filled only when the camera value is a string; it is never cleared and writeTo never writes
     * it.
     */
    private String cameraName;
    private ArrayList<Integer> children;
    private Matrix4 matrix = null;
    private Integer mesh;
    private Tuple4<Double, Double, Double, Double> rotation;
    private Tuple3<Double, Double, Double> scale;
    private Integer skin;
    private Tuple3<Double, Double, Double> translation;
    private ArrayList<Double> weights;
    private KhrMaterialsCommonExtension materialsCommonExtension;

    /** Index of the light the KHR_materials_common extension names, or null. */
    final Integer getLight() {
        return materialsCommonExtension == null ? null : materialsCommonExtension.light;
    }
    // Indicate matrix field is defined explicitly
    boolean hasMatrix = false;
    Node node;

    @Override
    protected final void loadName(HashMap<String, Object> allProperties) {
        // Any call with a map that has a matrix key sets the flag, and nothing resets it to false,
        // so loading a second map without a matrix into the same node keeps it true.
        if (allProperties.containsKey("matrix"))
            this.hasMatrix = true;
        super.loadName(allProperties);
    }

    @Override
    protected final void onExtensionsLoaded(HashMap<String, Object> allProperties) {
        // The array is seeded with the current extension, and whatever readObject leaves in it,
        // built through the factory, replaces the field.
        KhrMaterialsCommonExtension[] extensionRef = new KhrMaterialsCommonExtension[1];
        extensionRef[0] = this.materialsCommonExtension;
        ExtensibleProperty.readObject(GltfFactories.khrMaterialsCommonExtension, allProperties, "KHR_materials_common",
                extensionRef);
        this.materialsCommonExtension = extensionRef[0];
    }

    public Gltf2Node() {
        this.camera = null;
        this.cameraName = null;
        this.children = new ArrayList<Integer>();
        // Defaults describe an untransformed node: identity matrix, rotation (0, 0, 0, 1) with the
        // scalar part last, unit scale and zero translation.
        this.matrix = new Matrix4(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
        this.mesh = null;
        this.rotation = Tuple4.quad((double) 0, (double) 0, (double) 0, (double) 1);
        this.scale = Tuple3.triple((double) 1, (double) 1, (double) 1);
        this.skin = null;
        this.translation = Tuple3.triple((double) 0, (double) 0, (double) 0);
        this.weights = new ArrayList<Double>();
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        // The order of keys in the output follows these calls: camera, children, skin, matrix,
        // mesh, rotation, scale, translation, weights, name, then extensions.
        writer.beginObject();
        writeOptional(writer, "camera", this.camera);
        writeListIfNotEmpty(writer, "children", this.children);
        writeOptional(writer, "skin", this.skin);
        writeMatrix(writer, "matrix", this.matrix);
        writeOptional(writer, "mesh", this.mesh);
        writeVec4(writer, "rotation", this.rotation);
        writeVec3(writer, "scale", this.scale);
        writeVec3(writer, "translation", this.translation);
        writeListIfNotEmpty(writer, "weights", this.weights);
        writeString(writer, "name", getName());
        writeExtensions(writer);
        writer.endObject();
    }

    public final Integer getCamera() {
        return this.camera;
    }

    public final void setCamera(Integer value) {
        this.camera = value;
    }

    public final String getCameraName() {
        return this.cameraName;
    }

    /**
     * Returns the live list, so callers that add indices change this node and what writeTo emits.
     */
    public final ArrayList<Integer> getChildren() {
        return this.children;
    }

    /**
     * Both matrix accessors copy through clone, so a caller never shares the stored instance; null
     * passes through as null. The tuples below, by contrast, are stored and returned by reference.
     */
    public final Matrix4 getMatrix() {
        if (this.matrix == null)
            return null;
        return this.matrix.clone();
    }

    public final void setMatrix(Matrix4 value) {
        if (value == null)
            this.matrix = null;
        else
            this.matrix = value.clone();
    }

    public final Integer getMesh() {
        return this.mesh;
    }

    public final void setMesh(Integer value) {
        this.mesh = value;
    }

    public final Tuple4<Double, Double, Double, Double> getRotation() {
        return this.rotation;
    }

    public final void setRotation(Tuple4<Double, Double, Double, Double> value) {
        this.rotation = value;
    }

    public final Tuple3<Double, Double, Double> getScale() {
        return this.scale;
    }

    public final void setScale(Tuple3<Double, Double, Double> value) {
        this.scale = value;
    }

    public final Integer getSkin() {
        return this.skin;
    }

    public final Tuple3<Double, Double, Double> getTranslation() {
        return this.translation;
    }

    public final void setTranslation(Tuple3<Double, Double, Double> value) {
        this.translation = value;
    }

    @Override
    public final void loadFields(HashMap<String, Object> allProperties) {
        // Each field goes through a one-element array that is seeded with the current value,
        // passed to the reader and copied back, since Java cannot pass a field by reference.
        Object[] value = new Object[1];
        Integer[] cameraRef = new Integer[1];
        Matrix4[] matrixRef = new Matrix4[1];
        Integer[] meshRef = new Integer[1];
        Tuple4[] rotationRef = new Tuple4[1];
        Tuple3[] scaleRef = new Tuple3[1];
        Integer[] skinRef = new Integer[1];
        Tuple3[] translationRef = new Tuple3[1];
        super.loadFields(allProperties);
        // A numeric camera becomes the index and a string goes to cameraName; any other type
        // changes neither here, and the key is then read again by readIntBoxed starting from the
        // result.
        if (PathUtils.tryGetValue(allProperties, "camera", value)) {
            Object cameraValue = value[0];
            if (PathUtils.isNumeric(cameraValue))
                this.camera = PathUtils.toNumber(cameraValue).intValue();
            else if (cameraValue instanceof String)
                this.cameraName = cameraValue.toString();
        }
        cameraRef[0] = this.camera;
        ExtensibleProperty.readIntBoxed(allProperties, "camera", cameraRef);
        this.camera = cameraRef[0];
        ExtensibleProperty.readIntList(allProperties, "children", this.children);
        // The seed is a copy, so a reader that alters the array's matrix in place cannot change
        // the old field value.
        matrixRef[0] = this.matrix == null ? null : this.matrix.clone();
        ExtensibleProperty.readMatrixRef(allProperties, "matrix", matrixRef);
        this.matrix = matrixRef[0];
        meshRef[0] = this.mesh;
        ExtensibleProperty.readIntBoxed(allProperties, "mesh", meshRef);
        this.mesh = meshRef[0];
        rotationRef[0] = this.rotation;
        ExtensibleProperty.readQuad(allProperties, "rotation", rotationRef);
        this.rotation = rotationRef[0];
        scaleRef[0] = this.scale;
        ExtensibleProperty.readVec3(allProperties, "scale", scaleRef);
        this.scale = scaleRef[0];
        skinRef[0] = this.skin;
        ExtensibleProperty.readIntBoxed(allProperties, "skin", skinRef);
        this.skin = skinRef[0];
        translationRef[0] = this.translation;
        ExtensibleProperty.readVec3(allProperties, "translation", translationRef);
        this.translation = translationRef[0];
        ExtensibleProperty.readDoubleList(allProperties, "weights", this.weights);
        loadName(allProperties);
    }
}
