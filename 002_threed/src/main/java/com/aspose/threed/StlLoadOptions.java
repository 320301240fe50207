package com.aspose.threed;

/**
 * Stores load settings for STL files.
 * The {@link StlLoadOptions} class allows to set additional settings for loading STL file.
 */
public class StlLoadOptions extends LoadOptions {
    /**
     * Constructs load settings object for ASCII STL files.
     */
    /**
     * Lets IOConfig.resolve turn any options into StlLoadOptions, creating defaults when they are not.
     */
    static final ArrayFactory<StlLoadOptions> stlLoadOptionsFactory = new ArrayFactory<StlLoadOptions>() {
        @Override
        public Class<StlLoadOptions> elementType() {
            return StlLoadOptions.class;
        }

        @Override
        public Object newElement() {
            return new StlLoadOptions();
        }
    };

    public StlLoadOptions() {
        // With no content type given, ASCII STL is assumed.
        this(FileContentType.ASCII);
    }

    /**
     * Construct load option
     *
     * @param contentType the content type of the STL file
     */
    public StlLoadOptions(FileContentType contentType) {
        // The format is always STL. Only the ASCII or binary content type varies.
        super(new FileFormat(FileFormatType.STL, contentType));
    }

    /**
     * Indicates whether the importer needs to flip object's coordinates in the STL files into the default axis system.
     */
    boolean flipCoordinateSystem = false;

    /**
     * Indicates whether the importer needs to flip object's coordinates in the STL files into the default axis system.
     *
     * @return Whether need to flip coordinate
     * @deprecated no longer recommended.
     */
    @Deprecated
    public boolean getFlipCoordinateSystem() {
        return flipCoordinateSystem;
    }

    /**
     * Indicates whether the importer needs to flip object's coordinates in the STL files into the default axis system.
     *
     * @param value Whether need to flip coordinate
     */
    @Deprecated
    public void setFlipCoordinateSystem(boolean value) {
        flipCoordinateSystem = value;
    }


    /**
     * Defaults to false, so normals are recalculated only when this is requested.
     */
    private boolean recalculateNormal;

    /**
     * Indicates force to recalculate Normal based on vertex and vertex index.
     *
     * @param value whether to recalculate normals
     */
    public void setRecalculateNormal(boolean value) {
        recalculateNormal = value;
    }

    /**
     * Indicates force to recalculate Normal based on vertex and vertex index.
     *
     * @return whether to recalculate normals
     */
    public boolean getRecalculateNormal() {
        return recalculateNormal;
    }
}
