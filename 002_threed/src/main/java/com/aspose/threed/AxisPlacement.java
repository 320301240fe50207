package com.aspose.threed;

final class AxisPlacement
{

    AxisPlacement(int id, int type, Vector3 location, Vector3 axis, Vector3 refdir) {
        this.type = type;
        this.location.copyFrom(location);
        this.axis = axis == null ? null : axis.clone();
        this.refDirection = refdir == null ? null : refdir.clone();
    }

    private int type;

    /**
     Location of the axis placement in the model space.
    */
    public Vector3 location = new Vector3();

    /**
     Direction of the local z axis.
    */
    public Vector3 axis;

    /**
     The reference direction of the local coordinate system.
    */
    private Vector3 refDirection;

    /**
     * Convert this axis placement to transform matrix, the result depends on the type of this
     * axis placement (2 for 2D placement, 3 for 3D placement).
     * @return A Matrix converted from this axis placement.
     */
    public final Matrix4 toMatrix() {
        Vector3 Origin;
        Vector3 XAxis;
        Vector3 YAxis;
        Matrix4 trans;
        // Type 2 is a placement in the XY plane; the local Z axis stays (0,0,1).
        if (type == 2) {
            Origin = location;
            XAxis = new Vector3();
            if (refDirection != null) {
                XAxis.copyFrom(refDirection);
            }
            else {
                XAxis.copyFrom(new Vector3(1, 0, 0));
            }                    
            // The X axis rotated by 90 degrees in the plane: (x, y) becomes (-y, x), so X (1,0,0)
            // gives Y (0,1,0).
            YAxis = new Vector3(-XAxis.y, XAxis.x, 0);
            // Rows hold the X, Y and Z axes; the last row holds the translation.
            trans = new Matrix4(XAxis.x, XAxis.y, 0, 0,
                    YAxis.x, YAxis.y, 0, 0,
                    0, 0, 1, 0,
                    Origin.x, Origin.y, Origin.z, 1);

        }
        else if(type == 3)
        {
            Origin = new Vector3(0, 0, 0);
            XAxis = Vector3.getUnitX();
            YAxis = Vector3.getUnitY();
            Vector3 ZAxis = Vector3.getUnitZ();
            Vector3 DefaultX = new Vector3(1, 0, 0);
            Origin.copyFrom(Vector3.mul(1.0, location));
            if(axis != null){
                // Z is normalized; when no axis is given, it keeps the unit Z default.
                ZAxis.copyFrom(axis.normalize());
            }
            if(refDirection != null){
                DefaultX.copyFrom(refDirection);
            }
            XAxis.copyFrom(DefaultX);
            // Y is Z cross X, then X is recomputed as Y cross Z, so the axes are perpendicular
            // even when refDirection is not. For example, Z (0,0,1) with reference (1,0,1) gives Y
            // (0,1,0) and X (1,0,0).
            YAxis.copyFrom(ZAxis.cross(XAxis).normalize());
            XAxis.copyFrom(YAxis.cross(ZAxis).normalize());

            trans = new Matrix4(XAxis.x, XAxis.y, XAxis.z, 0,
                    YAxis.x, YAxis.y, YAxis.z, 0,
                    ZAxis.x, ZAxis.y, ZAxis.z, 0,
                    Origin.x, Origin.y, Origin.z, 1);
        }
        else{
            // Only types 2 and 3 are valid; any other type throws.
            throw new IllegalStateException();
        }
        return trans;
    }
}
