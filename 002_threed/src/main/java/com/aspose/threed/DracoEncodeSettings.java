package com.aspose.threed;

/**
 * Holds the quantization bit counts per attribute type and the compression level used when writing
 * Draco data.
 */
final class DracoEncodeSettings {
    /**
     * Gets quantization bits for the position attribute. 
     The default is 11.
     */
    private int positionBits = 11;

    public final int getPositionBits() {
        return positionBits;
    }

    public final void setPositionBits(int value) {
        positionBits = value;
    }

    /**
     * Gets quantization bits for the texture coordinate attribute.
     The default is 12.
     */
    private int texCoordBits = 12;

    public final int getTexCoordBits() {
        return texCoordBits;
    }

    public final void setTexCoordBits(int value) {
        texCoordBits = value;
    }

    /**
     * Gets quantization bits for the color attribute.
     The default is 10.
     */
    private int colorBits = 10;

    public final int getColorBits() {
        return colorBits;
    }

    public final void setColorBits(int value) {
        colorBits = value;
    }

    /**
     * Gets quantization bits for the normal attribute.
     The default is 10.
     */
    private int normalBits = 10;

    public final int getNormalBits() {
        return normalBits;
    }

    public final void setNormalBits(int value) {
        normalBits = value;
    }

    private CompressionLevel compressionLevel = CompressionLevel.NO_COMPRESSION;

    /**
     * Gets or sets the compression level. The default is STANDARD.
     */
    public final CompressionLevel getCompressionLevel() {
        return compressionLevel;
    }

    public final void setCompressionLevel(CompressionLevel value) {
        compressionLevel = value;
    }

    private boolean metadataEnabled;

    final boolean isMetadataEnabled() {
        return metadataEnabled;
    }

    final void setMetadataEnabled(boolean value) {
        metadataEnabled = value;
    }

    private Integer explicitSpeed;

    final Integer getExplicitSpeed() {
        return explicitSpeed;
    }

    final void setExplicitSpeed(Integer value) {
        explicitSpeed = value;
    }

    boolean enabled = true;

    /** Entropy coding method for integer values (0 tagged, 1 raw); null lets the encoder choose. */
    private Integer forcedCodingMethod;

    final Integer getForcedCodingMethod() {
        return forcedCodingMethod;
    }

    /** Builds the connectivity from the point indices rather than from the position values. */
    private boolean manifold;

    final boolean isManifold() {
        return manifold;
    }

    /**
     * Replaces the field initializer's NO_COMPRESSION, so new settings start at STANDARD.
     */
    public DracoEncodeSettings() {
        this.compressionLevel = CompressionLevel.STANDARD;
    }

    /**
     * Returns -2 when compression is off and -1 for any geometry type other than 1 (mesh). For a mesh,
     * texture coordinates get 5 unless the level is FAST. Otherwise FAST gives 0, STANDARD gives 1
     * and any other level gives 2.
     */
    final int getPredictionMethod(int geometryType, PointAttribute attribute){
        if (compressionLevel == CompressionLevel.NO_COMPRESSION)
        {
            return -2;
        }
        else if (geometryType == 1)
        {
            // attribute type 3 is the texture coordinate
            if (attribute.getAttributeType() == 3 && compressionLevel != CompressionLevel.FAST && compressionLevel != CompressionLevel.NO_COMPRESSION)
            {
                return 5;
            }
            else if (compressionLevel == CompressionLevel.FAST)
            {
                return 0;
            }
            else if (compressionLevel == CompressionLevel.STANDARD)
            {
                return 1;
            }
            else
            {
                return 2;
            }

        }
        else
        {
            return -1;
        }
    }

    /**
     * Covers attribute types 0 to 3 only; any other type throws.
     */
    final int getQuantizationBits(PointAttribute attribute)
    {
        switch(attribute.getAttributeType())
        {
            case 0: // position
                return positionBits;
            case 1: // normal
                return normalBits;
            case 2: // color
                return colorBits;
            case 3: // texture coordinate
                return texCoordBits;
            default:
                throw new RuntimeException("Not supported quantization bits option for the specified attribute type");
        }
    }
}
