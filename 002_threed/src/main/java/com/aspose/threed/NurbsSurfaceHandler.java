/*
 * Reads and writes NurbsSurface properties; most of them carry two values, the first for the U
 * direction and the second for V. The reader accepts both tag sets: NurbVersion and NurbOrder, or
 * NurbsSurfaceVersion and NurbsSurfaceOrder. The writer picks one layout from the surface's
 * multiplicity data. Without multiplicity it writes the newer tags and FlipNormals; with
 * multiplicity it writes the older tags plus the MultiplicityU and MultiplicityV arrays. When
 * applyFlipUV is set, U and V trade places before anything is written.
 */
package com.aspose.threed;

import java.io.IOException;

final class NurbsSurfaceHandler extends ObjectHandler
{
    /**
     * Per-instance table that turns Form text into a NurbsType and back again; the constructor
     * fills it.
     */
    private NameMap<NurbsType> nurbsTypes;

    public NurbsSurfaceHandler()
    {
        super(NurbsSurface.class, "NurbsSurface");
        try
        {
            nurbsTypes = new NameMap<NurbsType>();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
        // Registers the extra key Geometry/Nurb, so objects stored under the Nurb header, which
        // getHeaderName also produces, reach this handler.
        infos.add(new TypeKey("Geometry", "Nurb"));
        nurbsTypes.put("Closed", NurbsType.CLOSED);
        nurbsTypes.put("Open", NurbsType.OPEN);
        nurbsTypes.put("Periodic", NurbsType.PERIODIC);
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String id)
    {

        return new NurbsSurface(id);
    }

    @Override
    public final boolean readProperty(FbxSceneReader context, A3DObject obj, PropertyReader reader) throws IOException
    {
        NurbsSurface surface = (NurbsSurface) obj;
        String name = reader.getName();
        if ("Type".equals(name))
        {
            //not necessary
            return true;
        }
        else if ("NurbsSurfaceVersion".equals(name) || "NurbVersion".equals(name))
        {
            //not necessary
            return true;
        }
        else if ("SurfaceDisplay".equals(name))
        {
            //skip surface display
            return true;
        }
        else if ("NurbOrder".equals(name) || "NurbsSurfaceOrder".equals(name))
        {
            // Both order values come from one property, read at index 0 for U and index 1 for V;
            // the two tag names are treated the same.
            surface.getU().setOrder(reader.getInt(0));
            surface.getV().setOrder(reader.getInt(1));
            return true;
        }
        else if ("Dimensions".equals(name))
        {
            // Dimensions gives the counts along U and V; they are read into setCount and written
            // back from getCount.
            surface.getU().setCount(reader.getInt(0));
            surface.getV().setCount(reader.getInt(1));
            return true;
        }
        else if ("Step".equals(name))
        {
            // On write, both Step and SurfaceDisplay carry the divisions, but only Step is read
            // back; SurfaceDisplay is skipped above.
            surface.getU().setDivisions(reader.getInt(0));
            surface.getV().setDivisions(reader.getInt(1));
            return true;
        }
        else if ("Form".equals(name))
        {
            surface.getU().setType(nurbsTypes.get(reader.getString(0)));
            surface.getV().setType(nurbsTypes.get(reader.getString(1)));
            return true;
        }
        else if ("Points".equals(name))
        {
            readPoints(reader, context, surface.controlPoints);
            context.getGlobalSettings();
            FbxUtil.isLegacyMode();
            return true;
        }
        else if ("MultiplicityU".equals(name))
        {
            // The list returned by getMultiplicity must be an IntegerList here, and getKnotVectors
            // must return a WeightList below. The arrays are read into these lists in place.
            readIndexArray(reader, context, (IntegerList) surface.getU().getMultiplicity());
            return true;
        }
        else if ("MultiplicityV".equals(name))
        {
            // Each multiplicity array and knot vector is read into its own direction, so the U and
            // V suffixes must not be crossed.
            readIndexArray(reader, context, (IntegerList) surface.getV().getMultiplicity());
            return true;
        }
        else if ("KnotVectorU".equals(name))
        {
            readDoubleArray(reader, context, (WeightList) surface.getU().getKnotVectors());
            return true;
        }
        else if ("KnotVectorV".equals(name))
        {
            readDoubleArray(reader, context, (WeightList) surface.getV().getKnotVectors());
            return true;
        }
        else if ("FlipNormals".equals(name))
        {
            // FlipNormals is stored as read, but it is written back only in the layout without
            // multiplicity.
            surface.flipNormals = reader.getBool(0);
            return true;
        }
        return super.readProperty(context, obj, reader);
    }

    @Override
    protected final void writeProperties(ExportContext exportContext, A3DObject obj, FbxWriter wr) throws IOException
    {
        NurbsSurface surface = (NurbsSurface) obj;
        // u and v name the directions as they go into the file. With applyFlipUV, the surface's V
        // data lands in the U slots, so reading the file back gives a surface with the two
        // directions exchanged.
        NurbsDirection u = surface.getU(), v = surface.getV();
        if (surface.applyFlipUV)
        {
            // flipUV 
            u = surface.getV();
            v = surface.getU();
        }
        exportContext.writeProperties(wr, surface);
        // newFormat is tested four times below. getHeaderName picks the header name with
        // FbxUtil.hasMultiplicity, so this helper and that one must agree for the header and the
        // tags to match.
        boolean newFormat = FbxUtil.lacksMultiplicity(surface);
        if (newFormat)
        {
            wr.writeProperty("Type", "NurbsSurface");
            wr.writeProperty("NurbsSurfaceVersion", 100);
        }
        else
        {
            wr.writeProperty("NurbVersion", 100);
        }
        // The first value is always 4 and the divisions follow; the reader skips this whole
        // property.
        wr.writeProperty("SurfaceDisplay", 4, u.getDivisions(), v.getDivisions());
        if (newFormat)
        {
            wr.writeProperty("NurbsSurfaceOrder", u.getOrder(), v.getOrder());
        }
        else
        {
            wr.writeProperty("NurbOrder", u.getOrder(), v.getOrder());
        }
        wr.writeProperty("Dimensions", u.getCount(), v.getCount());
        wr.writeProperty("Step", u.getDivisions(), v.getDivisions());
        wr.writeProperty("Form", nurbsTypes.get(u.getType()), nurbsTypes.get(v.getType()));
        writePoints(wr, "Points", exportContext.documentInfo, surface.controlPoints);
        if (!newFormat)
        {
            writeArray(ArrayFactory.integerFactory, wr, "MultiplicityU", u.getMultiplicity());
            writeArray(ArrayFactory.integerFactory, wr, "MultiplicityV", v.getMultiplicity());
        }
        writeArray(ArrayFactory.doubleFactory, wr, "KnotVectorU", u.getKnotVectors());
        writeArray(ArrayFactory.doubleFactory, wr, "KnotVectorV", v.getKnotVectors());
        wr.writeProperty("GeometryVersion", 100);
        if (newFormat)
        {
            wr.writeProperty("FlipNormals", surface.flipNormals ? 1 : 0);
        }
        // The base writeObject runs only after all the surface properties have been written.
        super.writeObject(exportContext, surface, wr);
    }

    @Override
    protected final String getHeaderName(A3DObject object, TypeKey key)
    {
        NurbsSurface surface = (NurbsSurface) object;
        NurbsDirection u = surface.getU(), v = surface.getV();
        if (surface.applyFlipUV)
        {
            // flipUV 
            u = surface.getV();
            v = surface.getU();
        }
        // Gives Nurb when the surface has multiplicity data and NurbsSurface otherwise; the
        // constructor registers the Nurb key so both headers read back into this handler.
        return FbxUtil.hasMultiplicity(surface) ? "Nurb" : "NurbsSurface";
    }
}
