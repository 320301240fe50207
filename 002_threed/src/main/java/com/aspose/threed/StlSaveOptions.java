package com.aspose.threed;

/**
 * Stores save settings for STL files.
 * <p>
 * This class allows to set additional settings for saving STL file.
 */
public class StlSaveOptions extends SaveOptions {
    /**
     * Constructs STL save settings to save as ASCII STL.
     */
    /**
     * Lets IOConfig.resolve turn any options into StlSaveOptions, creating defaults when they are not.
     */
    static final ArrayFactory<StlSaveOptions> stlSaveOptionsFactory = new ArrayFactory<StlSaveOptions>() {
        @Override
        public Class<StlSaveOptions> elementType() {
            return StlSaveOptions.class;
        }

        @Override
        public Object newElement() {
            return new StlSaveOptions();
        }
    };

    public StlSaveOptions() {
        // With no content type given, ASCII STL is written.
        this(FileContentType.ASCII);
    }

    /**
     * Construct save option with content type
     *
     * @param contentType the content type of the STL file
     */
    public StlSaveOptions(FileContentType contentType) {
        super(new FileFormat(FileFormatType.STL, contentType));
        // Runs after super(), so every new instance starts with the STL plugin's axis system.
        // Callers can replace it afterwards through setAxisSystem.
        this.setAxisSystem(StlPlugin.axisSystem);
    }

    /**
     * The axis system used during exporting Stl file.
     */
    private AxisSystem axisSystem;

    /**
     * Gets the axis system used during exporting Stl file.
     *
     * @return Return the axis system used to export Stl.
     */
    public AxisSystem getAxisSystem() {
        return axisSystem;
    }

    /**
     * Sets the axis system used during exporting Stl file.
     *
     * @param value The axis system will be set to export Stl
     */
    public void setAxisSystem(AxisSystem value) {
        axisSystem = value;
    }

    /**
     * Indicates whether the exporter needs to flip object's coordinates when writing STL files.
     */
    boolean flipCoordinateSystem = false;

    /**
     * Indicates whether the exporter needs to flip object's coordinates when writing STL files.
     *
     * @return Whether need to flip coordinate
     */
    public boolean getFlipCoordinateSystem() {
        return flipCoordinateSystem;
    }

    /**
     * Indicates whether the exporter needs to flip object's coordinates when writing STL files.
     *
     * @param value Whether need to flip coordinate
     */
    public void setFlipCoordinateSystem(boolean value) {
        flipCoordinateSystem = value;
    }
}
