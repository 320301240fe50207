package com.aspose.threed;

import java.util.Calendar;

/**
 * Asset information
 */
public class AssetInfo extends A3DObject {
    public AssetInfo() {
        this("");
    }

    public AssetInfo(String name) {
        super(name);
        this.title = "";
        this.subject = "";
        this.author = "";
        this.keywords = "";
        this.revision = "";
        this.comment = "";

        this.unitScaleFactor = 1;
    }

    private Calendar creationTime;

    /**
     * Creation time of the asset.
     */
    public Calendar getCreationTime() {
        return creationTime;
    }

    /**
     * Stores the given Calendar itself, so later changes by the caller show through.
     */
    public void setCreationTime(Calendar value) {
        creationTime = value;
    }

    private Calendar modificationTime;

    /**
     * Modification time of the asset
     */
    public Calendar getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(Calendar value) {
        modificationTime = value;
    }

    private Vector4 ambient = null;

    /**
     * The ambient color of the asset.
     */
    public Vector4 getAmbient() {
        // Returns a copy, so changing the result does not alter the stored colour. Returns null
        // when no colour is set.
        if (ambient == null)
            return null;
        return ambient.clone();
    }

    /**
     * Keeps a copy of the value, and a null value clears the colour.
     */
    public void setAmbient(Vector4 value) {
        this.ambient = (value == null) ? null : value.clone();
    }

    private String url;

    /**
     * The URL of the asset.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    private String applicationVendor;

    /**
     * Name of the application vendor.
     */
    public String getApplicationVendor() {
        return applicationVendor;
    }

    public void setApplicationVendor(String value) {
        applicationVendor = value;
    }

    private String copyright;

    /**
     * Copyright
     */
    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String value) {
        copyright = value;
    }

    private String applicationName;

    /**
     * Name of the application.
     */
    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String value) {
        applicationName = value;
    }

    private String applicationVersion;

    /**
     * Version of the application
     */
    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String value) {
        applicationVersion = value;
    }

    private String title;

    /**
     * Title
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    private String subject;

    /**
     * Subject
     */
    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        subject = value;
    }

    private String author;

    /**
     * Author
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        author = value;
    }

    private String keywords;

    /**
     * Keywords
     */
    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String value) {
        keywords = value;
    }

    private String revision;

    /**
     * Revision
     */
    public String getRevision() {
        return revision;
    }

    public void setRevision(String value) {
        revision = value;
    }

    private String comment;

    /**
     * Comment
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String value) {
        comment = value;
    }

    private String unitName;

    /**
     * Unit name
     */
    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String value) {
        unitName = value;
    }

    private double unitScaleFactor;

    /**
     * Unit scale factor
     */
    public double getUnitScaleFactor() {
        return unitScaleFactor;
    }

    public void setUnitScaleFactor(double value) {
        unitScaleFactor = value;
    }

    /**
     * Null until set. Readers must allow for no coordinate system.
     */
    private CoordinateSystem coordinatedSystem = null;

    /**
     * Coordinated system
     */
    public CoordinateSystem getCoordinatedSystem() {
        return coordinatedSystem;
    }

    public void setCoordinatedSystem(CoordinateSystem value) {
        this.coordinatedSystem = value;
    }

    /**
     * Null until set, meaning no up axis is specified.
     */
    private Axis upVector = null;

    /**
     * Up vector
     */
    public Axis getUpVector() {
        return this.upVector;
    }

    public void setUpVector(Axis value) {
        this.upVector = value;
    }

    /**
     * Null until set, meaning no front axis is specified.
     */
    private Axis frontVector = null;

    /**
     * Front vector
     */
    public Axis getFrontVector() {
        return this.frontVector;
    }

    public void setFrontVector(Axis value) {
        this.frontVector = value;
    }

    /**
     * The axis system made of the coordinate system, up and front vectors; unset parts read as
     * right-handed, Y up and Z front (Y front when the up axis is Z).
     */
    public AxisSystem getAxisSystem() {
        return AxisSystem.fromAssetInfo(this);
    }

    public void setAxisSystem(AxisSystem value) {
        setCoordinatedSystem(value.getCoordinateSystem());
        setUpVector(value.getUp());
        setFrontVector(value.getFront());
    }

    /**
     * Coordinate axis
     */
    int coordAxis;

    /**
     * Thumbnail of the asset
     */
    TextureData thumbnail;

    /**
     * File time protocol
     */
    int timeProtocol;

    /**
     * time mode
     */
    int timeMode;
}
