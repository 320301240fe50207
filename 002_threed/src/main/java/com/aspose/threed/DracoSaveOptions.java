package com.aspose.threed;

/**
 * Save options for Google Draco files.
 */
public class DracoSaveOptions extends SaveOptions {
    static final ArrayFactory<DracoSaveOptions> dracoSaveOptionsFactory;
    static {
        // Reference factory for DracoSaveOptions. Elements are shared between the input and the
        // result of copyOf.
        dracoSaveOptionsFactory = new ArrayFactory<DracoSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new DracoSaveOptions[k];
            }

            @Override
            public final Class<DracoSaveOptions> elementType() {
                return DracoSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new DracoSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                DracoSaveOptions[] options = new DracoSaveOptions[source.length];
                for (int i = 0; i < source.length; i++) {
                    options[i] = (DracoSaveOptions) source[i];
                }
                return options;
            }
        };
    }

    private final DracoEncodeSettings settings = new DracoEncodeSettings();
    private boolean pointCloud;
    private boolean applyUnitScale;

    public DracoSaveOptions() {
        super(FileFormat.DRACO);
    }

    /**
     * Gets whether the geometry is saved as a point cloud.
     */
    public boolean getPointCloud() {
        return pointCloud;
    }

    public void setPointCloud(boolean value) {
        pointCloud = value;
    }

    /**
     * Gets whether the scene's unit scale factor is applied to the positions.
     */
    public boolean getApplyUnitScale() {
        return applyUnitScale;
    }

    public void setApplyUnitScale(boolean value) {
        applyUnitScale = value;
    }

    /**
     * Gets the quantization bits for positions.
     */
    public int getPositionBits() {
        return settings.getPositionBits();
    }

    public void setPositionBits(int value) {
        settings.setPositionBits(value);
    }

    /**
     * Gets the quantization bits for texture coordinates.
     */
    public int getTextureCoordinateBits() {
        return settings.getTexCoordBits();
    }

    public void setTextureCoordinateBits(int value) {
        settings.setTexCoordBits(value);
    }

    /**
     * Gets the quantization bits for vertex colors.
     */
    public int getColorBits() {
        return settings.getColorBits();
    }

    public void setColorBits(int value) {
        settings.setColorBits(value);
    }

    /**
     * Gets the quantization bits for normals.
     */
    public int getNormalBits() {
        return settings.getNormalBits();
    }

    public void setNormalBits(int value) {
        settings.setNormalBits(value);
    }

    /**
     * Gets the compression level.
     */
    public DracoCompressionLevel getCompressionLevel() {
        return DracoCompressionLevel.values()[settings.getCompressionLevel().ordinal()];
    }

    public void setCompressionLevel(DracoCompressionLevel value) {
        settings.setCompressionLevel(CompressionLevel.values()[value.ordinal()]);
    }

    /**
     * Encoder settings taken by the Draco writer.
     */
    final DracoEncodeSettings getSettings() {
        return settings;
    }
}
