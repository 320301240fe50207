package com.aspose.threed;

/**
 * Options for saving a scene as glTF (1.0 or 2.0, .gltf or .glb).
 */
public class GltfSaveOptions extends SaveOptions {
    private boolean prettyPrint;
    private boolean embedAssets;
    private boolean useCommonMaterials;
    private boolean flipTexCoordV = true;
    private boolean saveExtras;
    private boolean applyUnitScale;
    private boolean dracoCompression;
    private boolean matrixTransform;
    private String bufferFile;
    private String externalDracoEncoder;
    private Vector3 fallbackNormal;
    private MaterialConverter materialConverter;
    private GltfEmbeddedImageFormat imageFormat = GltfEmbeddedImageFormat.NO_CHANGE;

    /**
     * glTF 2.0 as text or binary (.glb).
     */
    public GltfSaveOptions(FileContentType contentType) {
        this(contentType == FileContentType.BINARY ? FileFormat.GLTF2_BINARY : FileFormat.GLTF2);
    }

    public GltfSaveOptions(FileFormat format) {
        super(format);
    }

    /** Whether the JSON is indented. */
    public boolean getPrettyPrint() { return prettyPrint; }
    public void setPrettyPrint(boolean value) { prettyPrint = value; }

    /** Whether buffers and images are embedded as data URIs in a .gltf file. */
    public boolean getEmbedAssets() { return embedAssets; }
    public void setEmbedAssets(boolean value) { embedAssets = value; }

    /** Whether materials are written with the KHR_materials_common extension. */
    public boolean getUseCommonMaterials() { return useCommonMaterials; }
    public void setUseCommonMaterials(boolean value) { useCommonMaterials = value; }

    /** Whether the V texture coordinate is flipped on export (default true). */
    public boolean getFlipTexCoordV() { return flipTexCoordV; }
    public void setFlipTexCoordV(boolean value) { flipTexCoordV = value; }

    /** Whether user properties are written into the extras. */
    public boolean getSaveExtras() { return saveExtras; }
    public void setSaveExtras(boolean value) { saveExtras = value; }

    /** Whether the scene's unit scale factor is applied to the positions. */
    public boolean getApplyUnitScale() { return applyUnitScale; }
    public void setApplyUnitScale(boolean value) { applyUnitScale = value; }

    /** Whether meshes are compressed with KHR_draco_mesh_compression (glTF 2.0). */
    public boolean getDracoCompression() { return dracoCompression; }
    public void setDracoCompression(boolean value) { dracoCompression = value; }

    /** Whether node transforms are written as a matrix instead of translation/rotation/scale. */
    public boolean isMatrixTransform() { return matrixTransform; }
    public void setMatrixTransform(boolean value) { matrixTransform = value; }

    /** File name of the external buffer; empty for the output name with .bin. */
    public String getBufferFile() { return bufferFile; }
    public void setBufferFile(String value) { bufferFile = value; }

    /** Path of an external Draco encoder program; empty for the built-in encoder. */
    public String getExternalDracoEncoder() { return externalDracoEncoder; }
    public void setExternalDracoEncoder(String value) { externalDracoEncoder = value; }

    /** Normal written for vertices that have none; null writes no fallback. */
    public Vector3 getFallbackNormal() { return fallbackNormal; }
    public void setFallbackNormal(Vector3 value) { fallbackNormal = value; }

    /** Converts materials that are neither PBR nor PBR specular before they are written. */
    public MaterialConverter getMaterialConverter() { return materialConverter; }
    public void setMaterialConverter(MaterialConverter value) { materialConverter = value; }

    /** How embedded images are encoded. */
    public GltfEmbeddedImageFormat getImageFormat() { return imageFormat; }
    public void setImageFormat(GltfEmbeddedImageFormat value) { imageFormat = value; }
}
