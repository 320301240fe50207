package com.aspose.threed;

/**
 * Represents a L-shaped profile
 */
public class LShape extends com.aspose.threed.ParameterizedProfile {
    private double depth;
    private double width;
    private double thickness;
    private double filletRadius;
    private double edgeRadius;

    /** 
     Gets the depth. 
     
    */
    public double getDepth() {
        return depth;
    }

    /** 
     Sets the depth. 
     
    */
    public void setDepth(double value) {
        // The value is stored before bumpVersion runs, so anything rebuilt reads the new value.
        depth = value;
        this.bumpVersion();
    }

    /** 
     Gets the width. 
     
    */
    public double getWidth() {
        return width;
    }

    /** 
     Sets the width. 
     
    */
    public void setWidth(double value) {
        width = value;
        this.bumpVersion();
    }

    /** 
     Gets the thickness.
     
    */
    public double getThickness() {
        return thickness;
    }

    /** 
     Sets the thickness.
     
    */
    public void setThickness(double value) {
        thickness = value;
        this.bumpVersion();
    }

    /** 
     Gets the fillet radius. 
     
    */
    public double getFilletRadius() {
        return filletRadius;
    }

    /** 
     Sets the fillet radius. 
     
    */
    public void setFilletRadius(double value) {
        filletRadius = value;
        this.bumpVersion();
    }

    /** 
     Gets the radius of rounded edges.
     
    */
    public double getEdgeRadius() {
        return edgeRadius;
    }

    /** 
     Sets the radius of rounded edges.
     
    */
    public void setEdgeRadius(double value) {
        edgeRadius = value;
        this.bumpVersion();
    }

    /** 
     Initializes a new instance of {@link com.aspose.threed.LShape}. 
     
    */
    public LShape() {
        // Defaults give a 4 by 7 outline with unit thickness and sharp corners, since both radii
        // start at 0.
        this.width = 4;
        this.depth = 7;
        this.thickness = 1;
    }

    /** 
     Return the extent of this profile.
     
     @return The extent of this profile.
    */
    @Override
    public Vector2 getExtent() {
        // Width runs along x and depth along y, matching the outline centred on the origin.
        return new Vector2(width, depth);
    }

    /** 
     Build the outline of this profile.
     
     @return Array of {@link ProfileData} that denote the outline of this profile.
    */
    @Override
    final ProfileData[] buildOutline() {
        // With the defaults the path goes up 7, right 1, down 6, right 3, down 1, then left 4 back
        // to the start. This only closes as an L while thickness is smaller than both width and
        // depth.
        com.aspose.threed.PathBuilder builder = new com.aspose.threed.PathBuilder();
        // trace the L outline starting at the lower-left corner
        return builder.moveTo(-0.5 * width, -0.5 * depth).setHeading(0f, 1f).advance(depth).turnRight()
                .advance(thickness).bendRight(edgeRadius).advance((depth - thickness)).bendLeft(filletRadius)
                .advance((width - thickness)).bendRight(edgeRadius).advance(thickness).turnRight().advance(width)
                .close().build();
    }
}
