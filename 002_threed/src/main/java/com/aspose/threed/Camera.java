/*
 * Keeps a camera's projection settings as independent stored values on top of Frustum. Each setter
 * only stores its argument. No setter checks its value or updates any related field, so the
 * overall, horizontal and vertical fields of view can disagree with each other, and the aspect
 * ratio can disagree with the width and height. Every constructor passes through the two-argument
 * one, and the default name is empty and the default projection is perspective.
 */
package com.aspose.threed;

/**
 * A camera: a frustum seen through a perspective or orthographic projection.
 */
public class Camera extends Frustum {
    /** The stereo rig this camera is the left or right eye of, set by StereoCamera. */
    StereoCamera stereoCamera;
    /**
     * Package-private, so code in the package can read and write it without the accessors.
     */
    ProjectionType projectionType;
    private double fieldOfView;
    private double fieldOfViewX;
    private double fieldOfViewY;
    private double width;
    private double height;
    /**
     * Starts at 1, while width, height, focal length and all three fields of view start at 0.
     */
    private double aspectRatio = 1;
    /**
     * Starts at 1 on both axes.
     */
    private Vector2 magnification = new Vector2(1, 1);
    /**
     * Starts as vertical until setApertureMode changes it.
     */
    private ApertureMode apertureMode = ApertureMode.VERTICAL;
    private double focalLength;

    public Camera() {
        this("", ProjectionType.PERSPECTIVE);
    }

    public Camera(String name) {
        this(name, ProjectionType.PERSPECTIVE);
    }

    public Camera(ProjectionType projectionType) {
        this("", projectionType);
    }

    public Camera(String name, ProjectionType projectionType) {
        super(name);
        this.projectionType = projectionType;
    }

    public ProjectionType getProjectionType() {
        return projectionType;
    }

    /** The focal length of the lens, in millimetres. */
    public double getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(double value) {
        this.focalLength = value;
    }

    public void setProjectionType(ProjectionType value) {
        this.projectionType = value;
    }

    /**
     * The field of view in degrees.
     */
    public double getFieldOfView() {
        return fieldOfView;
    }

    public void setFieldOfView(double value) {
        this.fieldOfView = value;
    }

    public double getFieldOfViewX() {
        return fieldOfViewX;
    }

    public void setFieldOfViewX(double value) {
        this.fieldOfViewX = value;
    }

    public double getFieldOfViewY() {
        return fieldOfViewY;
    }

    public void setFieldOfViewY(double value) {
        this.fieldOfViewY = value;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double value) {
        this.width = value;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double value) {
        this.height = value;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double value) {
        // No check against width and height: a width of 16 and a height of 9 can sit next to an
        // aspect ratio of 1.
        this.aspectRatio = value;
    }

    /**
     * The horizontal and vertical magnification of an orthographic camera.
     */
    public Vector2 getMagnification() {
        return magnification;
    }

    public void setMagnification(Vector2 value) {
        this.magnification = value;
    }

    public ApertureMode getApertureMode() {
        return apertureMode;
    }

    public void setApertureMode(ApertureMode value) {
        this.apertureMode = value;
    }
}
