/*
 * Turns IFC profile-definition entities and B-spline curves into shape objects while an IFC file
 * is parsed. resolveEntity receives an entity name and reads that entity's positional argument
 * list through readList. It then casts the slots it needs and passes each length through
 * convertLength so the shape uses the importer's units, while slopes are stored as read. A
 * placement, when present, becomes the profile's placement matrix through applyPlacement. Names
 * this factory does not know yield UNHANDLED so the caller can try other handlers.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class IfcProfileFactory extends IfcBaseParser
{
    /**
     * Copies the axis placement's matrix into the profile. A null placement, meaning an omitted
     * optional argument, leaves the profile's existing placement untouched.
     */
    private static void applyPlacement(ParameterizedProfile profile, Object placement)
    {
        if (placement != null)
        {
            profile.placement.copyFrom(((AxisPlacement)placement).toMatrix());
        }
    }

    /**
     * Reads an optional numeric argument: null becomes 0, and anything else must be a Double or
     * the cast throws ClassCastException. Every caller here passes 0 as the default.
     */
    private static double toDoubleOrDefault(Object o, double defaultValue)
    {
        if (o == null) return 0;
        return (((Double)o).doubleValue());
    }

    /**
     * Each branch tests the name by reference first and falls back to equals, so string constants
     * match cheaply and other strings still match by content. The argument list is consumed only
     * inside a matching branch. Required numeric slots are cast straight to Double, so a missing
     * value there throws instead of defaulting.
     */
    @Override
    public final Object resolveEntity(String name, int original, boolean fromBlockEnd) throws IOException, ParseException
    {
        ArrayList args;
        if ("IFCCENTERLINEPROFILEDEF" == name || ("IFCCENTERLINEPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            // Slot 1 holds the profile name, slot 2 the curve the profile follows and slot 3 the
            // thickness.
            String profileName = (String)args.get(1);
            Curve curve = (Curve)args.get(2);
            // The thickness goes through convertLength, like the dimensions of the other shapes.
            double thickness = this.convertLength(((Double)args.get(3)).doubleValue());
            CenterLineProfile profile = new CenterLineProfile(curve, thickness);
            profile.setName(profileName);
            return profile;
        }
        if ("IFCISHAPEPROFILEDEF" == name || ("IFCISHAPEPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            // Slot 2 is the optional placement, slots 3 to 6 are the required width, depth, web
            // thickness and flange thickness, and slot 7 is the optional fillet radius.
            Object placement = args.get(2);
            double overallWidth = (((Double)args.get(3)).doubleValue());
            double overallDepth = (((Double)args.get(4)).doubleValue());
            double webThickness = (((Double)args.get(5)).doubleValue());
            double flangeThickness = (((Double)args.get(6)).doubleValue());
            double filletRadius = toDoubleOrDefault(args.get(7), 0);
            double flangeEdgeRadius = 0;
            double flangeSlope = 0;
            // The edge radius and slope are read only when the list has more than eight entries;
            // otherwise both stay 0. A null value in either slot also gives 0.
            if (args.size() > 8)
            {
                flangeEdgeRadius = args.get(8) != null ? ((Double)args.get(8)).doubleValue() : 0;
                flangeSlope = args.get(9) != null ? ((Double)args.get(9)).doubleValue() : 0;
            }
            HShape hs = new HShape();
            /***
             * HShape supports setting top and bottom flanges' width/thickness respectively, but Ifc doesn't
             */
            hs.setTopFlangeWidth(this.convertLength(overallWidth));
            hs.setBottomFlangeWidth(this.convertLength(overallWidth));
            hs.setOverallDepth(this.convertLength(overallDepth));
            hs.setWebThickness(this.convertLength(webThickness));
            hs.setBottomFlangeThickness(this.convertLength(flangeThickness));
            hs.setTopFlangeThickness(this.convertLength(flangeThickness));
            hs.setBottomFlangeFilletRadius(this.convertLength(filletRadius));
            hs.setTopFlangeFilletRadius(this.convertLength(filletRadius));
            hs.setBottomFlangeEdgeRadius(this.convertLength(flangeEdgeRadius));
            hs.setTopFlangeEdgeRadius(this.convertLength(flangeEdgeRadius));
            // The slope goes in without convertLength, unlike every length above it.
            hs.setBottomFlangeSlope(flangeSlope);
            hs.setTopFlangeSlope(flangeSlope);
            applyPlacement(hs, placement);
            return hs;
        }
        if ("IFCUSHAPEPROFILEDEF" == name || ("IFCUSHAPEPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Object placement = args.get(2);
            double depth = (((Double)args.get(3)).doubleValue());
            double flangeWidth = (((Double)args.get(4)).doubleValue());
            double webThickness = (((Double)args.get(5)).doubleValue());
            double flangeThickness = (((Double)args.get(6)).doubleValue());
            double filletRadius = toDoubleOrDefault(args.get(7), 0);
            double edgeRadius = toDoubleOrDefault(args.get(8), 0);
            double flangeSlope = toDoubleOrDefault(args.get(9), 0);
            UShape us = new UShape();
            us.setDepth(this.convertLength(depth));
            us.setFlangeWidth(this.convertLength(flangeWidth));
            us.setWebThickness(this.convertLength(webThickness));
            us.setFlangeThickness(this.convertLength(flangeThickness));
            us.setFilletRadius(this.convertLength(filletRadius));
            us.setEdgeRadius(this.convertLength(edgeRadius));
            us.setFlangeSlope(flangeSlope);
            applyPlacement(us, placement);
            return us;
        }
        if ("IFCTSHAPEPROFILEDEF" == name || ("IFCTSHAPEPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Object placement = args.get(2);
            Object depth = args.get(3);
            Object width = args.get(4);
            Object webThickness = args.get(5);
            Object faceThickness = args.get(6);
            Object filletRadius = args.get(7);
            Object flangeEdgeRadius = args.get(8);
            Object webEdgeRadius = args.get(9);
            Object webSlope = args.get(10);
            Object flangeSlope = args.get(11);
            // Only slots 3 to 6 are required. The fillet, flange edge and web edge radii are set
            // only when present, so the TShape keeps its own values for the ones that are omitted.
            TShape hs = new TShape();
            hs.setDepth(this.convertLength(((Double)depth).doubleValue()));
            hs.setFlangeWidth(this.convertLength(((Double)width).doubleValue()));
            hs.setWebThickness(this.convertLength(((Double)webThickness).doubleValue()));
            hs.setFlangeThickness(this.convertLength(((Double)faceThickness).doubleValue()));
            if (filletRadius != null)
            {
                hs.setFilletRadius(this.convertLength(((Double)filletRadius).doubleValue()));
            }
            if (flangeEdgeRadius != null)
            {
                hs.setFlangeEdgeRadius(this.convertLength(((Double)flangeEdgeRadius).doubleValue()));
            }
            if (webEdgeRadius != null)
            {
                hs.setWebEdgeRadius(this.convertLength(((Double)webEdgeRadius).doubleValue()));
            }
            applyPlacement(hs, placement);
            return hs;
        }
        if ("IFCLSHAPEPROFILEDEF" == name || ("IFCLSHAPEPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Object placement = args.get(2);
            Object depth = args.get(3);
            Object width = args.get(4);
            Object thickness = args.get(5);
            Object filletRadius = args.get(6);
            Object edgeRadius = args.get(7);
            Object legSlope = args.get(8);
            LShape hs = new LShape();
            // For the L shape only depth and thickness are required. Width and the two radii are
            // applied only when present.
            hs.setDepth(this.convertLength(((Double)depth).doubleValue()));
            if (width != null)
            {
                hs.setWidth(this.convertLength(((Double)width).doubleValue()));
            }
            hs.setThickness(this.convertLength(((Double)thickness).doubleValue()));
            if (filletRadius != null)
            {
                hs.setFilletRadius(this.convertLength(((Double)filletRadius).doubleValue()));
            }
            if (edgeRadius != null)
            {
                hs.setEdgeRadius(this.convertLength(((Double)edgeRadius).doubleValue()));
            }
            applyPlacement(hs, placement);
            return hs;
        }
        if ("IFCDERIVEDPROFILEDEF" == name || ("IFCDERIVEDPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            // The base profile is wrapped together with the operator matrix from slot 3. Slot 4,
            // the label, is read but does not reach the result.
            Profile baseProfile = (Profile)args.get(2);
            Matrix3 operator = Struct.byVal((Matrix3)args.get(3));
            Object label = args.get(4);
            return new TransformedProfile(baseProfile, operator);
        }
        if ("IFCCIRCLEPROFILEDEF" == name || ("IFCCIRCLEPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Object placement = args.get(2);
            Object radius = args.get(3);
            CircleShape circle = new CircleShape();
            // The single required dimension is the radius, converted to the importer's length
            // unit.
            circle.setRadius(this.convertLength(((Double)radius).doubleValue()));
            applyPlacement(circle, placement);
            return circle;
        }
        if ("IFCCIRCLEHOLLOWPROFILEDEF" == name || ("IFCCIRCLEHOLLOWPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Object placement = args.get(2);
            Object radius = args.get(3);
            Object wallThickness = args.get(4);
            // Both the radius and the wall thickness are required and are converted.
            HollowCircleShape hollow = new HollowCircleShape();
            hollow.setRadius(this.convertLength(((Double)radius).doubleValue()));
            hollow.setWallThickness(this.convertLength(((Double)wallThickness).doubleValue()));
            applyPlacement(hollow, placement);
            return hollow;
        }
        else if ("IFCRECTANGLEPROFILEDEF" == name || ("IFCRECTANGLEPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Object placement = args.get(2);
            Object xdim = args.get(3);
            Object ydim = args.get(4);
            RectangleShape rect = new RectangleShape();
            applyPlacement(rect, placement);
            rect.setXDim(this.convertLength(((Double)xdim).doubleValue()));
            rect.setYDim(this.convertLength(((Double)ydim).doubleValue()));
            return rect;
        }
        else if ("IFCRECTANGLEHOLLOWPROFILEDEF" == name || ("IFCRECTANGLEHOLLOWPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Object placement = args.get(2);
            Object xdim = args.get(3);
            Object ydim = args.get(4);
            Object wallThickness = args.get(5);
            Object innerFilletRadius = args.get(6);
            Object outerFilletRadius = args.get(7);
            // Slot 5, the wall thickness, is required. Slots 6 and 7, the inner and outer fillet
            // radii, are optional and become 0 when absent before conversion. The outer fillet
            // radius maps to the rounding radius.
            HollowRectangleShape rect = new HollowRectangleShape();
            applyPlacement(rect, placement);
            rect.setXDim(this.convertLength(((Double)xdim).doubleValue()));
            rect.setYDim(this.convertLength(((Double)ydim).doubleValue()));
            rect.setWallThickness(this.convertLength(((Double)wallThickness).doubleValue()));
            rect.setInnerFilletRadius(this.convertLength(toDoubleOrDefault(innerFilletRadius, 0)));
            rect.setRoundingRadius(this.convertLength(toDoubleOrDefault(outerFilletRadius, 0)));
            return rect;
        }
        else if ("IFCARBITRARYCLOSEDPROFILEDEF" == name || ("IFCARBITRARYCLOSEDPROFILEDEF".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Curve outerCurve = (Curve)args.get(2);
            // The outer curve alone defines this profile, which has no holes.
            return new ArbitraryProfile(outerCurve);
        }
        else if ("IFCARBITRARYPROFILEDEFWITHVOIDS" == name || ("IFCARBITRARYPROFILEDEFWITHVOIDS".equals(name)))
        {
            args = readList();
            args.get(0);
            args.get(1);
            Curve outerCurve = (Curve)args.get(2);
            // Slot 3 must be a non-null array. Each inner curve is added as a hole of the
            // outer-curve profile, in input order.
            Object[] innerCurves = (Object[])args.get(3);
            ArbitraryProfile profile = new ArbitraryProfile(outerCurve);
            for (int i = 0; i < innerCurves.length; i++)
            {
                profile.getHoles().add((Curve)innerCurves[i]);
            }
            return profile;
        }
        else if ("IFCBSPLINECURVEWITHKNOTS" == name || ("IFCBSPLINECURVEWITHKNOTS".equals(name)))
        {
            args = readList();
            // The degree may arrive as any numeric token, so it goes through toNumber before being
            // narrowed to int. Slots 5 and 6 hold the knot multiplicities and the distinct knot
            // values; slot 4 is not read.
            int degree = FileExtensions.toNumber(args.get(0)).intValue();
            Object[] ctrlPoints = (Object[])args.get(1);
            String curveForm = (String)args.get(2);
            boolean isClosed = ((Boolean)args.get(3)).booleanValue();
            Object[] knotMultiplicities = (Object[])args.get(5);
            Object[] knots = (Object[])args.get(6);
            args.get(7);
            NurbsCurve curve = new NurbsCurve();
            curve.setDegree(degree);
            for (int i = 0; i < ctrlPoints.length; i++)
            {
                // Control points are added in file order, each cast to Vector3.
                curve.controlPoints.add((Vector3)ctrlPoints[i]);
            }
            // IfcBSplineCurveForm curveForm
            if ("POLYLINE_FORM" == curveForm || ("POLYLINE_FORM".equals(curveForm)))
            ;
            else if ("CIRCULAR_ARC" == curveForm || ("CIRCULAR_ARC".equals(curveForm)))
            ;
            else if ("ELLIPTIC_ARC" == curveForm || ("ELLIPTIC_ARC".equals(curveForm)))
            ;
            else if ("PARABOLIC_ARC" == curveForm || ("PARABOLIC_ARC".equals(curveForm)))
            ;
            else if ("HYPERBOLIC_ARC" == curveForm || ("HYPERBOLIC_ARC".equals(curveForm)))
            ;
            else if ("UNSPECIFIED" == curveForm || ("UNSPECIFIED".equals(curveForm)))
            ;
            // The closed flag alone picks between the closed and open curve types.
            if (isClosed)
            {
                curve.setCurveType(NurbsType.CLOSED);
            }
            else
            {
                curve.setCurveType(NurbsType.OPEN);
            }
            // Both arrays go through toNumber so that integer and real tokens are both accepted.
            double[] sknots = new double[knots.length];
            int[] intKnots = new int[knotMultiplicities.length];
            for (int i = 0; i < intKnots.length; i++)
            {
                intKnots[i] = (FileExtensions.toNumber(knotMultiplicities[i]).intValue());
            }
            for (int i = 0; i < sknots.length; i++)
            {
                sknots[i] = (FileExtensions.toNumber(knots[i]).doubleValue());
            }
            WeightList list = curve.knots;
            int[] repeats = intKnots;
            // IfcKnot[]
            double[] value = sknots;
            // Each distinct knot is appended as many times as its multiplicity says, which expands
            // the compact form into a full knot vector. For multiplicities [3, 1, 3] and knots
            // [0.0, 0.5, 1.0] the list becomes 0, 0, 0, 0.5, 1, 1, 1. The knots array needs at
            // least as many entries as the multiplicities array, or value[i] throws.
            for (int i = 0; i < repeats.length; i++)
            {
                int t = repeats[i];
                double kn = value[i];
                for (int c = 0; c < t; c++)
                {
                    list.append(kn);
                }
            }
            return curve;
        }
        // Unknown entity names are reported as UNHANDLED, not consumed.
        return UNHANDLED;
    }
}
