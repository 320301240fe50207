/*
 * Reads and writes the properties of a NurbsCurve, mapping each known property name to a setter on
 * read and emitting the same names on write. A shared name table turns the Form text into a
 * NurbsType when reading and turns it back into text when writing. The version and type tags are
 * written with fixed values and discarded when read, and any name not handled here falls through
 * to the base handler.
 */
package com.aspose.threed;

import java.io.IOException;

final class NurbsCurveHandler extends ObjectHandler
{
    /**
     * Shared by all instances and filled once in the static block. readProperty looks it up by
     * string and writeProperties looks it up by NurbsType, so each of the three names must map
     * both ways.
     */
    private static NameMap<NurbsType> nurbsTypes;

    static
    {
        nurbsTypes = new NameMap<NurbsType>();
        nurbsTypes
                .put("Open", NurbsType.OPEN)
                .put("Closed", NurbsType.CLOSED)
                .put("Periodic", NurbsType.PERIODIC);
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String id)
    {
        return new NurbsCurve(id);
    }

    @Override
    public final boolean readProperty(FbxSceneReader context, A3DObject obj, PropertyReader reader) throws IOException
    {
        NurbsCurve curve = (NurbsCurve) obj;
        String name = reader.getName();
        if ("GeometryVersion".equals(name))
        {
            return true;
        }
        else if ("Type".equals(name))
        {
            return true; //skip type
        }
        else if ("NurbsCurveVersion".equals(name))
        {
            return true; // skip the version tag
        }
        else if ("Order".equals(name))
        {
            curve.setOrder(reader.getInt(0));
            return true;
        }
        else if ("Dimension".equals(name))
        {
            // Only the value 3 selects three dimensions, and any other number reads as
            // two-dimensional; this matches the 3 or 2 that writeProperties emits.
            curve.setDimension(reader.getInt(0) == 3 ? CurveDimension.THREE_DIMENSIONAL : CurveDimension.TWO_DIMENSIONAL);
            return true;
        }
        else if ("Form".equals(name))
        {
            curve.setCurveType(nurbsTypes.get(reader.getString(0)));
            return true;
        }
        else if ("Rational".equals(name))
        {

            // Rational is written as 1 or 0 and is read back through getBool.
            curve.setRational(reader.getBool(0));
            return true;
        }
        else if ("Points".equals(name))
        {
            readPoints(reader, context, curve.controlPoints);
            context.getGlobalSettings();
            FbxUtil.isLegacyMode();
            return true;
        }
        else if ("KnotVector".equals(name))
        {
            readDoubleArray(reader, context, curve.knots);
            return true;
        }
        return super.readProperty(context, obj, reader);
    }


    public NurbsCurveHandler()
    {
        super(NurbsCurve.class, "NurbsCurve");
    }

    @Override
    protected final void writeProperties(ExportContext exportContext, A3DObject obj, FbxWriter wr) throws IOException
    {
        NurbsCurve curve = (NurbsCurve) obj;
        // The generic object properties come first, before the curve's own tags and arrays.
        exportContext.writeProperties(wr, curve);
        wr.writeProperty("GeometryVersion", 100);
        wr.writeProperty("Type", "NurbsCurve");
        wr.writeProperty("NurbsCurveVersion", 100);
        wr.writeProperty("Order", curve.getOrder());
        wr.writeProperty("Dimension", curve.getDimension() == CurveDimension.THREE_DIMENSIONAL ? 3 : 2);
        wr.writeProperty("Form", nurbsTypes.get(curve.getCurveType()));
        wr.writeProperty("Rational", curve.getRational() ? 1 : 0);
        // Control points and knots are written last, under the same names that readProperty fills
        // into controlPoints and knots.
        writePoints(wr, "Points", exportContext.documentInfo, curve.controlPoints);
        writeArray(ArrayFactory.doubleFactory, wr, "KnotVector", curve.getKnotVectors());
    }
}
