package com.aspose.threed;

/**
 * An option object controlling the serialization into ply file.
 */
public class PlySaveOptions extends com.aspose.threed.SaveOptions {

    /**
     * Get or sets the value indicates the model will be encoded into a PointCloud.
     */
    public boolean getPointCloud() {
        return pointCloud;
    }

    /**
     * Get or sets the value indicates the model will be encoded into a PointCloud.
     */
    public void setPointCloud(boolean value) {
        pointCloud = value;
    }

    /**
     * Defaults to false; encoding a PointCloud entity sets it to true.
     */
    private boolean pointCloud;

    /**
     * Get or sets the value indicates whether to flip the coordinate.
     */
    public boolean getFlipCoordinate() {
        return flipCoordinate;
    }

    /**
     * Get or sets the value indicates whether to flip the coordinate.
     */
    public void setFlipCoordinate(boolean value) {
        flipCoordinate = value;
    }

    private boolean flipCoordinate;
    /**
     * Get or sets the vertex element name of ply object.
     */
    public String getVertexElement() {
        return vertexElement;
    }

    /**
     * Get or sets the vertex element name of ply object.
     */
    public void setVertexElement(String value) {
        vertexElement = value;
    }

    private String vertexElement;

    /**
     * Get the position element names in ply.
     */
    public final Tuple3<String, String, String> getPositionProperties() {
        return positionProperties;
    }

    /**
     * The position, normal, UV and colour name tuples are set only in the constructor and have no
     * setters.
     */
    private Tuple3<String, String, String> positionProperties;

    /**
     * Get the normal element names in ply.
     */
    public final Tuple3<String, String, String> getNormalProperties() {
        return normalProperties;
    }

    private Tuple3<String, String, String> normalProperties;

    /**
     * Get the UV element names in ply.
     */
    public final Tuple2<String, String> getUvProperties() {
        return uvProperties;
    }

    private Tuple2<String, String> uvProperties;

    /**
     * Get the color element names in ply.
     */

    public final Tuple3<String, String, String> getColorProperties() {
        return colorProperties;
    }

    private Tuple3<String, String, String> colorProperties;

    /**
     * Get or sets the face element name of ply object.
     */
    public String getFaceElement() {
        return faceElement;
    }

    /**
     * Get or sets the face element name of ply object.
     */
    public void setFaceElement(String value) {
        faceElement = value;
    }

    private String faceElement;

    /**
     * Get or sets the vertex indices property of face element of ply object.
     */
    public String getFaceProperty() {
        return faceProperty;
    }

    /**
     * Get or sets the vertex indices property of face element of ply object.
     */
    public void setFaceProperty(String value) {
        faceProperty = value;

    }

    private String faceProperty;

    /**
     * Get or sets the axis system.
     */
    public AxisSystem getAxisSystem() {
        return axisSystem;
    }

    /**
     * Get or sets the axis system.
     */
    public void setAxisSystem(AxisSystem value) {
        axisSystem = value;
    }

    private AxisSystem axisSystem;


    /**
     * Initialize a new instance of `PlySaveOptions` class with `ASCII` encoding.
     */
    public PlySaveOptions() {
        // The no-argument form always produces ASCII output.
        this(FileContentType.ASCII);
    }

    /**
     * Initialize a new instance of `PlySaveOptions` class.
     */
    public PlySaveOptions(FileContentType type) {
        // The content type chosen here is the only thing isBinary checks.
        super(new FileFormat(FileFormatType.PLY, type));
        // Default names follow the usual PLY header names: vertex and face elements, x/y/z,
        // nx/ny/nz, u/v, red/green/blue and vertex_index.
        setAxisSystem(PlyPlugin.DEFAULT_AXIS_SYSTEM);
        setVertexElement("vertex");
        this.positionProperties = Tuple3.triple("x", "y", "z");
        this.normalProperties = Tuple3.triple("nx", "ny", "nz");
        this.uvProperties = Tuple2.pair("u", "v");
        this.colorProperties = Tuple3.triple("red", "green", "blue");
        setFaceElement("face");
        setFaceProperty("vertex_index");
        // Coordinate flipping is on by default.
        setFlipCoordinate(true);
    }

    /**
     * Whether the content is written in binary form.
     */
    final boolean isBinary() {
        // Only BINARY counts as binary; every other content type is treated as text.
        if (getFileFormat().getContentType() == FileContentType.BINARY)
            return true;
        return false;

    }


}
