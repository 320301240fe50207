/*
 * Turns IFC curve records into scene curve objects, with one branch per entity type name in
 * resolveEntity and UNHANDLED returned for any other name. Each branch reads its arguments with
 * readList and casts them by position, so referenced points, curves and segments arrive there
 * already built as objects. Radii and trim points are scaled through the UnitContext returned by
 * readCommaValue. Circles and ellipses are wrapped by createPlacedCurve according to their
 * placement argument, and trimmed curves convert their trim lists through toEndPoint.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class IfcCurveFactory extends IfcBaseParser {

    /**
     * Picks the branch by exact, case-sensitive comparison of the type name; the id and isSimple
     * arguments are not read here.
     */
    @Override
    public final Object resolveEntity(String type, int id, boolean isSimple) throws IOException, ParseException {
        if ("IFCPOLYLINE".equals(type)) {
            ArrayList list = readList();
            Object points[] = (Object[]) list.get(0);
            Line line = new Line();
            // The polyline becomes a single segment that visits every control point in order, so
            // three points give the segment {0, 1, 2}.
            int[] indices = new int[points.length];
            for (int i = 0; i < points.length; i++) {
                line.controlPoints.add((Vector3) points[i]);
                indices[i] = i;
            }
            line.segments.add(indices);
            return line;
        } else if ("IFCCOMPOSITECURVE".equals(type)) {
            ArrayList list = readList();
            Object segments[] = (Object[]) list.get(0);
            list.get(1);
            CompositeCurve cc = new CompositeCurve();
            for (int i = 0; i < segments.length; i++) {
                // Each element is cast to CompositeCurve.Segment, so the list must hold objects
                // built by the IFCCOMPOSITECURVESEGMENT branch below; anything else throws
                // ClassCastException.
                cc.getSegments().add((CompositeCurve.Segment) segments[i]);
            }
            return cc;
        } else if ("IFCCOMPOSITECURVESEGMENT".equals(type)) {
            ArrayList list = readList();
            list.get(0);
            // Argument 1 is the same-direction flag and argument 2 is the curve the segment wraps.
            boolean direction = (boolean) list.get(1);
            Object curve = list.get(2);
            CompositeCurve.Segment segment = new CompositeCurve.Segment();
            segment.setCurve((Curve) curve);
            segment.setSameDirection(direction);
            return segment;
        } else if ("IFCGEOMETRICCURVESET".equals(type)) {
            ArrayList list = readList();
            Object elements[] = (Object[]) list.get(0);
            Node n = new Node();
            // Entity elements are attached to the new node, Node elements become its children, and
            // any other element is dropped.
            for (Object elem : elements) {
                if (elem instanceof Entity) {
                    n.addEntity((Entity) elem);
                } else if (elem instanceof Node) {
                    n.addChildNode((Node) elem);
                }
            }
            return n;
        } else if ("IFCTRIMMEDCURVE".equals(type)) {
            ArrayList list = readList();
            Curve basisCurve = (Curve) list.get(0);
            Object[] trim1 = (Object[]) list.get(1);
            Object[] trim2 = (Object[]) list.get(2);
            boolean senseAgreement = (boolean) list.get(3);
            String masterRep = (String) list.get(4);
            TrimmedCurve curve = new TrimmedCurve();
            // Both trim lists are read with the same master representation string.
            curve.setFirst(this.toEndPoint(trim1, masterRep));
            curve.setSecond(this.toEndPoint(trim2, masterRep));
            curve.setSameDirection(senseAgreement);
            curve.setBasisCurve(basisCurve);
            return curve;
        } else if ("IFCLINE".equals(type)) {
            ArrayList args = readList();
            Vector3 dir = Struct.byVal((Vector3) args.get(0));
            Vector3 lengthOnDirection = Struct.byVal((Vector3) args.get(1));
            // Argument 0 is used as the start point and argument 1 is added to it to give the end,
            // so (1,0,0) with (2,0,0) yields a line from (1,0,0) to (3,0,0).
            Vector3 end = Vector3.add(dir, lengthOnDirection);
            return new LinearCurve(dir, end);
        } else if ("IFCCIRCLE".equals(type)) {
            ArrayList args = readList();
            double r = (double) args.get(1);
            Circle circle = new Circle();
            UnitContext unit = readCommaValue();
            // Only the radius is unit-scaled here; its position and orientation come from argument
            // 0 through createPlacedCurve.
            circle.setRadius(unit.scaleLength(r));
            return createPlacedCurve(circle, args.get(0));
        } else if ("IFCELLIPSE".equals(type)) {
            ArrayList args = readList();
            double semiAxis1 = (double) args.get(1);
            double semiAxis2 = (double) args.get(2);
            Ellipse ellipse = new Ellipse();
            UnitContext unit = readCommaValue();
            ellipse.setSemiAxis1(unit.scaleLength(semiAxis1));
            ellipse.setSemiAxis2(unit.scaleLength(semiAxis2));
            return createPlacedCurve(ellipse, args.get(0));
        }
        return UNHANDLED;
    }

    /**
     * A Matrix4 placement wraps the curve only when it is not the identity, otherwise the curve is
     * returned bare. An AxisPlacement always wraps it with its matrix, and any other placement
     * type throws UnsupportedOperationException.
     */
    private static Object createPlacedCurve(Curve curve, Object placement) {
        if (placement instanceof Matrix4) {
            Matrix4 m = Struct.byVal((Matrix4) (placement));
            if (!m.isIdentity()) {
                return new TransformedCurve(curve, m);
            }
        } else if (placement instanceof Matrix4) {
            Matrix4 m = Struct.byVal((Matrix4) placement);
            if (!m.isIdentity()) {
                return new TransformedCurve(curve, m);
            }
        } else if (placement instanceof AxisPlacement) {
            AxisPlacement ap = (AxisPlacement) placement;
            return new TransformedCurve(curve, ap.toMatrix());
        } else {
            throw new UnsupportedOperationException("Not supported placement");
        }
        return curve;
    }

    /**
     * Type 1 prefers a Double parameter and type 0 a Vector3 point, while any other master
     * representation string leaves type 2, which the loop never matches. If no preferred item is
     * found the first item decides, for example "PARAMETER" with [(1,2,0)] still returns a point
     * end. Parameters go through radianToEndPoint and points are unit-scaled. An empty list throws
     * ArrayIndexOutOfBoundsException at sels[0], and a first item of another type throws
     * IllegalStateException.
     */
    private EndPoint toEndPoint(Object[] sels, String masterRep) {
        int masterRepType = 2;
        if ("PARAMETER".equals(masterRep)) {
            masterRepType = 1;
        } else if ("CARTESIAN".equals(masterRep)) {
            masterRepType = 0;
        }
        for (int i = 0; i < sels.length; i++) {
            Object item = sels[i];
            if (masterRepType == 1 && item instanceof Double) {
                return this.readCommaValue().radianToEndPoint((Double) item);
            } else if (masterRepType == 0 && item instanceof Vector3) {
                return new EndPoint(this.readCommaValue().scaleVector((Vector3) item));
            }
        }
        if (sels[0] instanceof Double) {
            return this.readCommaValue().radianToEndPoint((Double) sels[0]);
        } else if (sels[0] instanceof Vector3) {
            return new EndPoint(this.readCommaValue().scaleVector((Vector3) sels[0]));
        }
        throw new IllegalStateException("Invalid end point for trimmed curve");
    }
}
