package com.aspose.threed;

/**
 * Specifies the options of html5 format.
 */
public class Html5SaveOptions extends SaveOptions {
    /**
     * Gets whether to show grids in the output file, default is true.
     * @return
     */
    public boolean getShowGrid() {
        return showGrid;
    }

    /**
     * Sets whether to show grids in the output file, default is true.
     * @param value
     */
    public void setShowGrid(boolean value) {
        showGrid = value;
    }

    /**
     * Gets whether to show rulers in the output file, default is false.
     * @return
     */
    public boolean getShowRulers() {
        return showRulers;
    }

    /**
     * Sets whether to show rulers in the output file, default is false.
     * @param value
     */
    public void setShowRulers(boolean value) {
        showRulers = value;
    }

    /**
     * Gets whether to show UI in the output file, default is true.
     * @return
     */
    public boolean getShowUI() {
        return showUI;
    }

    /**
     * Sets whether to show UI in the output file, default is true.
     * @param value
     */
    public void setShowUI(boolean value) {
        showUI = value;
    }

    /**
     * Gets whether to show orientation box in the output file, default is true.
     * @return
     */
    public boolean getOrientationBox() {
        return orientationBox;
    }

    /**
     * Sets whether to show orientation box in the output file, default is true.
     * @param value
     */
    public void setOrientationBox(boolean value) {
        orientationBox = value;
    }

    /**
     * Gets the up vector of the scene, default is y, which means (0, 1, 0). Possible values are x, y, z.
     * @return
     */
    public String getUpVector() {
        return upVector;
    }

    /**
     * Sets the up vector of the scene, default is y, which means (0, 1, 0). Possible values are x, y, z.
     * @param value
     */
    public void setUpVector(String value) {
        // Only lowercase "x", "y" or "z" is accepted. null also fails these checks and throws
        // IllegalArgumentException.
        if (!"x".equals(value) && !"y".equals(value) && !"z".equals(value)) {
            throw new IllegalArgumentException("Invalid up vector");
        }
        upVector = value;
    }

    /**
     * Gets the distance to far plane, default is 1000
     * @return
     */
    public double getFarPlane() {
        return farPlane;
    }

    /**
     * Sets the distance to far plane, default is 1000
     * @param value
     */
    public void setFarPlane(double value) {
        farPlane = value;
    }

    /**
     * Gets the distance to near plane, default is 1
     * @return
     */
    public double getNearPlane() {
        return nearPlane;
    }

    /**
     * Sets the distance to near plane, default is 1
     * @param value
     */
    public void setNearPlane(double value) {
        nearPlane = value;
    }

    /**
     * Gets the point camera looks at, default is center of the scene.
     * @return
     */
    public Vector3 getLookAt() {
        return Struct.byVal(lookAt);
    }

    /**
     * Sets the point camera looks at, default is center of the scene.
     * @param value
     */
    public void setLookAt(Vector3 value) {
        lookAt.copyFrom(value);
    }

    private Vector3 lookAt = new Vector3();

    /**
     * Gets the camera position, default is (10,10,10)
     * @return
     */
    public Vector3 getCameraPosition() {
        return Struct.byVal(cameraPosition);
    }

    /**
     * Sets the camera position, default is (10,10,10)
     * @param value
     */
    public void setCameraPosition(Vector3 value) {
        cameraPosition.copyFrom(value);
    }

    private Vector3 cameraPosition = new Vector3();

    /**
     * Gets the vertical field of view angle of camera. default is 45
     * @return
     */
    public double getFieldOfView() {
        return fieldOfView;
    }

    /**
     * Sets the vertical field of view angle of camera. default is 45
     * @param value
     */
    public void setFieldOfView(double value) {
        // Both ends are excluded, so 0 and 180 are rejected and 45 is accepted.
        if (value <= 0 || value >= 180) {
            throw new IllegalArgumentException("Invalid field of view");
        }
        fieldOfView = value;
    }

    /**
     * Field initializers run before the constructor body, so the setter calls in the constructor
     * override these defaults. showRulers keeps the field default of false.
     */
    private double fieldOfView = 45;
    private boolean showGrid;
    private boolean showRulers;
    private boolean showUI;
    private boolean orientationBox;
    private String upVector = "y";
    private double farPlane;
    private double nearPlane;

    /**
     * The defaults go through the setters, so the up vector is checked against the same rule as
     * user input.
     */
    public Html5SaveOptions() {
        super(FileFormat.HTML5);
        this.setShowGrid(true);
        this.setShowUI(true);
        this.setOrientationBox(true);
        this.setUpVector("y");
        this.setFarPlane(1000);
        this.setNearPlane(1);
        this.setCameraPosition(new Vector3(10, 10, 10));
    }

    @Override
    final void copyFrom(IOConfig config) {
        // Only forwards to the base class. No HTML5-specific settings are read from the config.
        super.copyFrom(config);
    }
}
