/*
 * Maps Patch objects to and from FBX node properties. readProperty takes one named property at a
 * time and copies its values onto the patch's U and V directions, value 0 for U and value 1 for V.
 * writeProperties emits the same names in a fixed order. typeMap converts between FBX type names
 * and PatchDirectionType in both directions.
 */
package com.aspose.threed;

import java.io.IOException;

final class PatchSerializer extends ObjectHandler
{
    /**
     * Two-way table of FBX type names: getValue is used on read, getName on write.
     */
    private NameMap<PatchDirectionType> typeMap;

    public PatchSerializer()
    {
        // Registers this handler for the FBX class name Patch.
        super(Patch.class, "Patch");

        typeMap = new NameMap<PatchDirectionType>();
        typeMap.add("Bezier", PatchDirectionType.BEZIER);
        typeMap.add("BezierQuadric", PatchDirectionType.QUADRATIC_BEZIER);
        typeMap.add("BSpline", PatchDirectionType.BASIS_SPLINE);
        typeMap.add("Cardinal", PatchDirectionType.CARDINAL_SPLINE);
        typeMap.add("Linear", PatchDirectionType.LINEAR);
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey typeKey, String name)
    {
        // Returns a named patch; its properties are set through readProperty.
        return new Patch(name);
    }

    @Override
    public final boolean readProperty(FbxSceneReader context, A3DObject obj, PropertyReader reader) throws IOException
    {
        // Returns true for each recognised name; anything else goes to the base handler.
        Patch patch = (Patch) obj;
        PatchDirection u = patch.getU();
        PatchDirection v = patch.getV();
        String name = reader.getName();
        if ("PatchVersion".equals(name))
        {
            // Version markers are consumed but not stored; writeProperties writes a fixed 100 for
            // both.
            return true;
        }
        else if ("SurfaceDisplay".equals(name))
        {
            patch.surfaceMode = MeshCompressionLevel.fromValue(reader.getInt(0));
            return true;
        }
        else if ("PatchType".equals(name))
        {
            // Both directions are set from one property: string 0 for U, string 1 for V.
            u.setType(this.typeMap.getValue(reader.getString(0)));
            v.setType(this.typeMap.getValue(reader.getString(1)));
            return true;
        }
        else if ("Dimensions".equals(name))
        {
            u.setControlPoints(reader.getInt(0));
            v.setControlPoints(reader.getInt(1));
            return true;
        }
        else if ("Step".equals(name))
        {
            u.setDivisions(reader.getInt(0));
            v.setDivisions(reader.getInt(1));
            return true;
        }
        else if ("Closed".equals(name))
        {
            u.setClosed(reader.getBool(0));
            v.setClosed(reader.getBool(1));
            return true;
        }
        else if ("UCapped".equals(name))
        {
            // Each capped property holds start and end for one direction, unlike the U/V pairs
            // above.
            u.capStart = reader.getBool(0);
            u.capEnd = reader.getBool(1);
            return true;
        }
        else if ("VCapped".equals(name))
        {
            v.capStart = reader.getBool(0);
            v.capEnd = reader.getBool(1);
            return true;
        }
        else if ("Points".equals(name))
        {
            // Control point values go straight into the patch's own list.
            this.readControlPoints(reader, context, patch.controlPoints);
            context.getGlobalSettings();
            FbxUtil.isLegacyMode();
            return true;
        }
        else if ("GeometryVersion".equals(name))
        {
            return true;
        }
        return super.readProperty(context, obj, reader);
    }

    @Override
    protected final void writeProperties(ExportContext exportContext, A3DObject object, FbxWriter writer) throws IOException
    {
        Patch patch = (Patch) object;
        PatchDirection u = patch.getU(), v = patch.getV();
        writer.writeProperty("PatchVersion", 100);
        // Only the first value is read back, through MeshCompressionLevel.fromValue.
        writer.writeProperty("SurfaceDisplay", patch.surfaceMode.ordinal(), 4, 4);
        writer.writeProperty("PatchType", this.typeMap.getName(u.getType()), this.typeMap.getName(v.getType()));
        writer.writeProperty("Dimensions", u.getControlPoints(), v.getControlPoints());
        writer.writeProperty("Step", u.getDivisions(), v.getDivisions());
        // Booleans are written as 1 or 0, which readProperty reads back with getBool.
        writer.writeProperty("Closed", u.getClosed() ? 1 : 0, v.getClosed() ? 1 : 0);
        writer.writeProperty("UCapped", u.capStart ? 1 : 0, u.capEnd ? 1 : 0);
        writer.writeProperty("VCapped", v.capStart ? 1 : 0, v.capEnd ? 1 : 0);
        this.writeControlPoints(writer, "Points", exportContext.documentInfo, patch.controlPoints);
        writer.writeProperty("GeometryVersion", 100);
        // The export context then writes the patch's remaining properties.
        exportContext.writeProperties(writer, patch);
    }
}
