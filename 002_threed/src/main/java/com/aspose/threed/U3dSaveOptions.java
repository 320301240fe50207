package com.aspose.threed;

/**
 * Save options for U3D files.
 */
public class U3dSaveOptions extends SaveOptions {
    // Reference factory for U3dSaveOptions. copyOf keeps element identity and order.
    static final ArrayFactory<U3dSaveOptions> u3dSaveOptionsFactory = new ArrayFactory<U3dSaveOptions>() {
        @Override
        public final Object createArray(int k) {
            return new U3dSaveOptions[k];
        }

        @Override
        public final Class<U3dSaveOptions> elementType() {
            return U3dSaveOptions.class;
        }

        @Override
        public final Object newElement() {
            return new U3dSaveOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            U3dSaveOptions[] u3dSaveOptions = new U3dSaveOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                u3dSaveOptions[i] = (U3dSaveOptions) source[i];
            }
            return u3dSaveOptions;
        }
    };
    /**
     * Whether the coordinate system is flipped when saving.
     */
    private boolean flipCoordinateSystem = false;

    public boolean getFlipCoordinateSystem() {
        return flipCoordinateSystem;
    }

    public void setFlipCoordinateSystem(boolean value) {
        flipCoordinateSystem = value;
    }

    /**
     * Whether normal data is exported.
     */
    private boolean exportNormals = true;

    public boolean getExportNormals() {
        return exportNormals;
    }

    public void setExportNormals(boolean value) {
        exportNormals = value;
    }

    /**
     * Whether texture coordinates are exported.
     */
    private boolean exportTextureCoordinates = true;

    public boolean getExportTextureCoordinates() {
        return exportTextureCoordinates;
    }

    public void setExportTextureCoordinates(boolean value) {
        exportTextureCoordinates = value;
    }

    /**
     * Whether vertex diffuse colors are exported.
     */
    private boolean exportVertexDiffuse = false;

    public boolean getExportVertexDiffuse() {
        return exportVertexDiffuse;
    }

    public void setExportVertexDiffuse(boolean value) {
        exportVertexDiffuse = value;
    }

    /**
     * Whether vertex specular colors are exported.
     */
    private boolean exportVertexSpecular = false;

    public boolean getExportVertexSpecular() {
        return exportVertexSpecular;
    }

    public void setExportVertexSpecular(boolean value) {
        exportVertexSpecular = value;
    }

    /**
     * Whether texture images are embedded in the file.
     */
    private boolean embedTextures = false;

    public boolean getEmbedTextures() {
        return embedTextures;
    }

    public void setEmbedTextures(boolean value) {
        embedTextures = value;
    }

    /**
     * Whether mesh data is written through the compressed coder.
     */
    private boolean meshCompression = true;

    public boolean getMeshCompression() {
        return meshCompression;
    }

    public void setMeshCompression(boolean value) {
        meshCompression = value;
    }

    /**
     * Quantization qualities of positions, normals, texture coordinates and colors; 1000 is lossless.
     */
    int positionQuality = 1000;
    int normalQuality = 1000;
    int uvQuality = 1000;
    int colorQuality = 1000;
    int specularQuality = 1000;

    public U3dSaveOptions() {
        super(FileFormat.UNIVERSAL3D);
    }
}
