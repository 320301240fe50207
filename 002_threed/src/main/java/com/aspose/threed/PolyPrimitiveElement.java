/*
 * Builds a primitive shape entity for poly creation nodes and updates it from attribute
 * assignments. The constructor chooses the shape class from getType() and sets default sizes and
 * segment counts; setProperty then maps short attribute paths to setters of the same shape,
 * casting the entity back to the class chosen in the constructor. Unmatched paths change nothing
 * on the shape, and only the cube case also passes the value on to EntityNode.setProperty.
 */
package com.aspose.threed;

/**
 * the entity node for poly objects
 */
final class PolyPrimitiveElement extends EntityNode {
    public PolyPrimitiveElement(String name) {
        super(name);
        // Types other than the six listed throw, so setProperty's casts match the classes made
        // here as long as getType() returns the same value.
        switch (getType()) {
            case "polyCube":
                // Cube of size 1 in each dimension with one segment per side.
                Box b = new Box();
                b.setLength(1);
                b.setHeight(1);
                b.setWidth(1);
                b.setHeightSegments(1);
                b.setLengthSegments(1);
                b.setWidthSegments(1);
                this.entity = b;
                break;
            case "polySphere":
                // Radius 1 with 20 segments each way.
                Sphere s = new Sphere();
                s.setRadius(1.0);
                s.setHeightSegments(20);
                s.setWidthSegments(20);
                this.entity = s;
                break;
            case "polyPlane":
                Plane p = new Plane();
                p.setLength(1);
                p.setWidth(1);
                p.setWidthSegments(10);
                p.setLengthSegments(10);
                this.entity = p;
                break;
            case "polyCone":
                // A cone is a Cylinder with top radius 0 and bottom radius 1, height 2, 20 radial
                // segments and one height segment.
                Cylinder c = new Cylinder();
                c.setHeight(2);
                c.setRadiusTop(0);
                c.setRadiusBottom(1);
                c.setRadialSegments(20);
                c.setHeightSegments(1);
                this.entity = c;
                break;
            case "polyCylinder":
                Cylinder cylinder = new Cylinder();
                cylinder.setHeight(2);
                cylinder.setRadiusTop(1);
                cylinder.setRadiusBottom(1);
                cylinder.setRadialSegments(20);
                cylinder.setHeightSegments(1);
                this.entity = cylinder;
                break;
            case "polyTorus":
                // Ring radius 1, tube radius 0.5, 20 segments each way.
                Torus torus = new Torus();
                torus.setRadius(1);
                torus.setTube(0.5);
                torus.setRadialSegments(20);
                torus.setTubularSegments(20);
                this.entity = torus;
                break;
            //other types
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void setProperty(ObjectPath path, Object value) throws ImportException {
        switch (getType()) {
            case "polyCube":
                Box box = (Box) this.entity;
                // For a cube d, h and w set length, height and width, and sd, sh and sw their
                // segment counts.
                if (path.matches("d")) {
                    box.setLength((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sd")) {
                    box.setLengthSegments((PathUtils.toNumber(value)).intValue());
                } else if (path.matches("h")) {
                    box.setHeight((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sh")) {
                    box.setHeightSegments((PathUtils.toNumber(value)).intValue());
                } else if (path.matches("w")) {
                    box.setWidth((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sw")){
                    box.setWidthSegments((PathUtils.toNumber(value)).intValue());
                }
                // Only the cube forwards every value, matched or not, to EntityNode.setProperty;
                // other shapes drop keys they do not match.
                super.setProperty(path, value);
                return;
            case "polySphere":
                Sphere sphere = (Sphere) this.entity;
                if (path.matches("r")) {
                    sphere.setRadius((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sa")) {
                    sphere.setWidthSegments((PathUtils.toNumber(value)).intValue());
                } else if (path.matches("sh")){
                    sphere.setHeightSegments((PathUtils.toNumber(value)).intValue());
                }
                return;
            case "polyTorus":
                Torus torus = (Torus) this.entity;
                // r sets the ring radius and sr the tube radius; tw is matched but changes
                // nothing.
                if (path.matches("r")) {
                    torus.setRadius((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sr")) {
                    torus.setTube((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sa")) {
                    torus.setRadialSegments((PathUtils.toNumber(value)).intValue());
                } else if (path.matches("sh")){
                    torus.setTubularSegments((PathUtils.toNumber(value)).intValue());
                } else if (path.matches("tw")) {
                    //twist is not applied
                }
                return;
            case "polyCone":
                Cylinder cylinder = (Cylinder) this.entity;
                // A cone's r sets only the bottom radius; applyCylinderArgument would also set the
                // top radius and lose the point.
                if (path.matches("r")) {
                    cylinder.setRadiusBottom((PathUtils.toNumber(value)).doubleValue());
                } else {
                    applyCylinderArgument(cylinder, path, value);
                }
                return;
            case "polyCylinder":
                applyCylinderArgument((Cylinder) this.entity, path, value);
                return;
            case "polyPlane":
                Plane plane = (Plane) this.entity;
                // On a plane, h sets the length and sh the length segments.
                if (path.matches("h")) {
                    plane.setLength((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sh")) {
                    plane.setLengthSegments((PathUtils.toNumber(value)).intValue());
                } else if (path.matches("w")){
                    plane.setWidth((PathUtils.toNumber(value)).doubleValue());
                } else if (path.matches("sw")) {
                    plane.setWidthSegments((PathUtils.toNumber(value)).intValue());
                }
        }
    }

    /**
     * Shared by cone and cylinder. r sets both radii; rcp is inverted into openEnded, so rcp true
     * gives closed ends and false open ends.
     */
    private static void applyCylinderArgument(Cylinder cylinder, ObjectPath path, Object arg) {
        if (path.matches("h")) {
            cylinder.setHeight((PathUtils.toNumber(arg)).doubleValue());
        } else if (path.matches("sh")) {
            cylinder.setHeightSegments((PathUtils.toNumber(arg)).intValue());
        } else if (path.matches("r")) {
            double d = (PathUtils.toNumber(arg)).doubleValue();
            cylinder.setRadiusTop(d);
            cylinder.setRadiusBottom(d);
        } else if (path.matches("rcp")) {
            cylinder.setOpenEnded(!PathUtils.toBoolean(arg));
        } else if (path.matches("sa")) {
            cylinder.setRadialSegments((PathUtils.toNumber(arg)).intValue());
        }
    }
}
