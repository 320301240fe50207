/*
 * Resolves the IFC geometry primitives and unit definitions into library values: points and
 * directions as Vector3, vectors, axis placements, local placement nodes, transformation operator
 * matrices, bounding boxes and UnitEntry objects. Cartesian points, vector lengths and box sizes
 * are scaled through the UnitContext returned by readCommaValue, but directions are not. Unit
 * entities build on one another: IFCSIUNIT creates an entry with its prefix multiplier,
 * IFCMEASUREWITHUNIT multiplies an entry, IFCCONVERSIONBASEDUNIT renames it, and IFCUNITASSIGNMENT
 * stores the entries with setUnit. Records that carry nothing needed, such as owner history or
 * monetary units, resolve to null, and unknown names return UNHANDLED.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class IfcGeometryFactory extends IfcBaseParser {
    @Override
    public final Object resolveEntity(String type, int id, boolean isSimple) throws IOException, ParseException {
        if ("IFCCARTESIANPOINT".equals(type)) {
            // Cartesian points are unit-scaled, while IFCDIRECTION below reads the same syntax
            // unscaled.
            return readPoint(true);
        } else if ("IFCVERTEXPOINT".equals(type)) {
            ArrayList list = readList();
            // A vertex point resolves to its first argument unchanged.
            return list.get(0);
        } else if ("IFCDIRECTION".equals(type)) {
            return readPoint(false);
        } else if ("IFCVECTOR".equals(type)) {
            ArrayList args = readList();
            UnitContext unit = readCommaValue();
            Vector3 dir = Struct.byVal((Vector3) args.get(0));
            double length = unit.scaleLength(((double) args.get(1)));
            // The direction is multiplied by the unit-scaled length, so direction (0,0,1) with
            // length 2 and a scale that keeps 2 gives (0,0,2).
            return Vector3.mul(dir, length);
        } else if ("IFCLOCALPLACEMENT".equals(type)) {
            ParseNode node = new ParseNode();
            ArrayList args = readList();
            node.parent = (ParseNode) args.get(0);
            node.placement = (AxisPlacement) args.get(1);
            // Nodes are pushed onto the front of the parent's child list, so siblings end up in
            // reverse order of parsing.
            if (node.parent != null) {
                // link into the parent's child list
                node.nextSibling = node.parent.firstChild;
                node.parent.firstChild = node;
                node.parent = node.parent;
            }
            // The local transform is set from this placement alone; combining it with the parent
            // happens through the parent link.
            node.node.getTransform().setTransformMatrix(node.placement.toMatrix());
            return node;
        } else if ("IFCAXIS1PLACEMENT".equals(type)) {
            ArrayList list = readList();
            Vector3 origin = Struct.byVal((Vector3) list.get(0));
            Vector3 z = Struct.byVal((Vector3) list.get(1));
            // Kind 1 keeps only the origin and the z axis, with no x axis.
            return new AxisPlacement(id, 1, origin, z, null);
        } else if ("IFCAXIS2PLACEMENT3D".equals(type)) {
            ArrayList list = readList();
            Vector3 origin = Struct.byVal((Vector3) list.get(0));
            Vector3 z = Struct.byVal((Vector3) list.get(1));
            Vector3 x = Struct.byVal((Vector3) list.get(2));
            // Missing axes fall back to the world z and x axes, so an axis placement with only an
            // origin gives an unrotated frame.
            if (z == null) {
                z = Vector3.getUnitZ();
            }
            if (x == null) {
                x = Vector3.getUnitX();
            }
            return new AxisPlacement(id, 3, origin, z, x);
        } else if ("IFCAXIS2PLACEMENT2D".equals(type)) {
            ArrayList list = readList();
            Vector3 origin = Struct.byVal((Vector3) list.get(0));
            Vector3 x = Struct.byVal((Vector3) list.get(1));
            if (x == null) {
                x = Vector3.getUnitX();
            }
            return new AxisPlacement(id, 2, origin, null, x);
        } else if ("IFCCARTESIANTRANSFORMATIONOPERATOR3D".equals(type) || "IFCCARTESIANTRANSFORMATIONOPERATOR2D".equals(type)) {
            ArrayList args = readList();
            // 3D versus 2D is decided by argument count rather than by the type name, with five or
            // more arguments taken as 3D.
            boolean is3D = args.size() >= 5;
            Object axis1 = args.get(0);
            Object axis2 = args.get(1);
            Vector3 localOrigin = Struct.byVal((Vector3) args.get(2));
            Object scaleArg = args.get(3);
            Object axis3 = null;
            if (is3D) {
                axis3 = args.get(4);
            }
            // Multiplying by 1.0 yields a new vector rather than the parsed object.
            Vector3 origin = Vector3.mul(localOrigin, 1.0);
            // An absent scale argument means a uniform scale of 1.
            double scaleFactor = scaleArg == null ? 1 : (double) scaleArg;

            Vector3 axis = new Vector3(1, 0, 0);
            Vector3 scale = new Vector3(0, 1, 0);
            Vector3 localZAxis = new Vector3(0, 0, 1);
            if (axis1 != null) {
                axis.copyFrom((Vector3) axis1);
            }
            if (axis2 != null) {
                scale.copyFrom((Vector3) axis2);
            }
            if (axis3 != null) {
                localZAxis.copyFrom((Vector3) axis3);
            }

            // Axes are normalized before scaling, so the scale argument alone sets their length,
            // and (0,3,0) with scale 1 becomes a unit row.
            axis.copyFrom(axis.normalize());
            scale.copyFrom(scale.normalize());
            if (is3D) {
                localZAxis.copyFrom(localZAxis.normalize());
                // Axes are laid out as rows, with the origin in the last row, and each axis row is
                // multiplied by the scale. For example, default axes, scale 2 and origin (5,0,0) give
                // diag(2,2,2,1) with a last row of (5,0,0,1).
                return new Matrix4(
                        axis.x * scaleFactor, axis.y * scaleFactor, axis.z * scaleFactor, 0,
                        scale.x * scaleFactor, scale.y * scaleFactor, scale.z * scaleFactor, 0,
                        localZAxis.x * scaleFactor, localZAxis.y * scaleFactor, localZAxis.z * scaleFactor, 0,
                        origin.x, origin.y, origin.z, 1);
            } else {
                // The 2D result uses the same row layout in 3x3 form, so scale 3 with origin (4,5)
                // gives rows (3,0,0), (0,3,0) and (4,5,1).
                return new Matrix3(
                        axis.x * scaleFactor, axis.y * scaleFactor, 0,
                        scale.x * scaleFactor, scale.y * scaleFactor, 0,
                        origin.x, origin.y, 1
                );
            }
        } else if ("IFCOWNERHISTORY".equals(type)) {
            return null;
        } else if ("IFCPOSTALADDRESS".equals(type)) {
            return null;
        } else if ("IFCPARAMETERVALUE".equals(type)) {
            // Reads a single wrapped value and consumes the closing token 6, returning the value
            // itself.
            Object value = this.readAnyValue();
            this.readToken(6);
            return value;
        } else if ("IFCBOUNDINGBOX".equals(type)) {
            ArrayList args = readList();
            UnitContext unit = readCommaValue();
            Vector3 corner = Struct.byVal((Vector3) args.get(0));
            double x = unit.scaleLength(((double) args.get(1)));
            double y = unit.scaleLength(((double) args.get(2)));
            double z = unit.scaleLength(((double) args.get(3)));
            // The second corner is the first corner plus the unit-scaled sizes, so corner (1,1,1)
            // with sizes 2, 3 and 4 under a scale that keeps them gives (3,4,5).
            Vector3 corner2 = new Vector3(corner.x + x, corner.y + y, corner.z + z);
            return new BoundingBox(corner, corner2);
        } else if ("IFCUNITASSIGNMENT".equals(type)) {
            UnitContext unit = readCommaValue();
            ArrayList list = readList();
            Object[] items = (Object[]) list.get(0);
            // Items that are not UnitEntry, such as the nulls returned for monetary and derived
            // units, are skipped.
            for (Object i : items) {
                if (i instanceof UnitEntry) {
                    UnitEntry ue = (UnitEntry) i;
                    unit.setUnit(ue);
                }
            }
            return null;
        } else if ("IFCSIUNIT".equals(type)) {
            ArrayList args = readList();
            String name = (String) args.get(1);
            String prefix = (String) args.get(2);
            String symbol = (String) args.get(3);
            readCommaValue();
            double value = 1.0D;
            // An absent, empty or unrecognized prefix leaves the multiplier at 1, and MILLI gives
            // 1e-3.
            if (prefix != null && prefix.length() != 0) {
                if ("EXA".equals(prefix)) {
                    value = 1e18;
                } else if ("PETA".equals(prefix)) {
                    value = 1e15;
                } else if ("TERA".equals(prefix)) {
                    value = 1e12;
                } else if ("GIGA".equals(prefix)) {
                    value = 1e9;
                } else if ("MEGA".equals(prefix)) {
                    value = 1e6;
                } else if ("KILO".equals(prefix)) {
                    value = 1e3;
                } else if ("HECTO".equals(prefix)) {
                    value = 1e2;
                } else if ("DECA".equals(prefix)) {
                    value = 1e1;
                } else if ("DECI".equals(prefix)) {
                    value = 1e-1;
                } else if ("CENTI".equals(prefix)) {
                    value = 1e-2;
                } else if ("MILLI".equals(prefix)) {
                    value = 1e-3;
                } else if ("MICRO".equals(prefix)) {
                    value = 1e-6;
                } else if ("NANO".equals(prefix)) {
                    value = 1e-9;
                } else if ("PICO".equals(prefix)) {
                    value = 1e-12;
                } else if ("FEMTO".equals(prefix)) {
                    value = 1e-15;
                } else if ("ATTO".equals(prefix)) {
                    value = 1e-18;
                }
            }
            return new UnitEntry(name, value, symbol);
        } else if ("IFCMONETARYUNIT".equals(type)) {
            return null;
        } else if ("IFCCONVERSIONBASEDUNIT".equals(type)) {
            ArrayList list = readList();
            String name = (String) list.get(1);
            list.get(2);
            // The UnitEntry from argument 3 is renamed in place and returned, so any other holder
            // of that object also sees the new name.
            UnitEntry entry = (UnitEntry) list.get(3);
            entry.name = name;
            return entry;
        } else if ("IFCDIMENSIONALEXPONENTS".equals(type)) {
            return null;
        } else if ("IFCMEASUREWITHUNIT".equals(type)) {
            ArrayList list = readList();
            double value = (double) list.get(0);
            UnitEntry entry = (UnitEntry) list.get(1);
            // The entry's value is multiplied in place, so 0.3048 applied to an entry of value 1
            // leaves it at 0.3048, and resolving the same entry twice would multiply twice.
            entry.value *= value;
            return entry;
        } else if ("IFCDERIVEDUNIT".equals(type)) {
            readList();
            return null;
        } else if ("IFCDERIVEDUNITELEMENT".equals(type)) {
            return null;
        }
        return UNHANDLED;
    }

    /**
     * Reads two required coordinates separated by token 8 and an optional third, so a 2D point
     * (1,2) becomes (1,2,0). All three coordinates are scaled only when mulUnits is true.
     */
    private Vector3 readPoint(boolean mulUnits) throws IOException, ParseException {
        this.readToken(5);
        double x, y, z = 0;
        x = ValueHelpers.parseDouble(this.readToken(13).toString());
        this.readToken(8);
        y = ValueHelpers.parseDouble(this.readToken(13).toString());
        // optional third coordinate
        if (this.lexer.accept(8)) {
            z = ValueHelpers.parseDouble(this.readToken(13).toString());
        }
        this.readToken(6);
        if (mulUnits) {
            UnitContext unit = readCommaValue();
            x = unit.scaleLength(x);
            y = unit.scaleLength(y);
            z = unit.scaleLength(z);
        }
        return new Vector3(x, y, z);
    }
}
