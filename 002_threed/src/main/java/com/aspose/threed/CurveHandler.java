/*
 * Converts keyframe sequences to and from FBX AnimationCurve objects. Writing flattens the keys
 * into parallel arrays of tick times, float values, interpolation flags and reference counts, then
 * hands on to the base writer. Reading has two stages that share state through temporary "fbx:"
 * properties on the curve. readProperties stores each array as it is met, and readChildren, after
 * the base method returns, takes the arrays back, removes them and rebuilds the keys.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.List;

/**
 * Handles "AnimationCurve" objects: keyframe sequences, as key times in FBX ticks, float values
 * and one interpolation flag per key.
 */
final class CurveHandler extends ObjectSerializer<KeyframeSequence>
{
    // FBX time units in one second.
    static final double TICKS_PER_SECOND = 46186158000.0;
    /**
     * Interpolation bits. On read, CONSTANT is tested before LINEAR, and a flag with neither
     * becomes Bezier.
     */
    private static final int CONSTANT = 0x2, LINEAR = 0x4, CUBIC = 0x8;

    public CurveHandler()
    {
        super(KeyframeSequence.class, "AnimationCurve", "", "AnimCurve");
    }

    @Override
    protected String getHeaderName(KeyframeSequence curve, TypeKey typeKey)
    {
        return "";
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new KeyframeSequence(name);
    }

    @Override
    protected void writeProperties(ExportContext context, KeyframeSequence curve, FbxWriter writer) throws IOException
    {
        List<KeyFrame> keys = curve.getKeyFrames();
        long[] times = new long[keys.size()];
        float[] values = new float[keys.size()];
        int[] flags = new int[keys.size()];
        int[] refCounts = new int[keys.size()];
        for (int i = 0; i < times.length; i++)
        {
            KeyFrame key = keys.get(i);
            // Seconds become whole ticks, rounded to the nearest: 0.5 s gives 23093079000.
            times[i] = Math.round(key.getTime() * TICKS_PER_SECOND);
            values[i] = key.getValue();
            Interpolation interpolation = key.getInterpolation();
            // Any interpolation other than constant or linear, Bezier included, is written as
            // cubic.
            flags[i] = interpolation == Interpolation.CONSTANT ? CONSTANT : interpolation == Interpolation.LINEAR ? LINEAR : CUBIC;
            // A count of 1 per key ties each flag entry to exactly one key, which the grouped read
            // maps back one to one.
            refCounts[i] = 1;
        }
        writer.writeProperty("Default", 0.0);
        writer.writeProperty("KeyVer", 4009);
        writer.writeProperty("KeyTime", times);
        writer.writeProperty("KeyValueFloat", values);
        writer.writeProperty("KeyAttrFlags", flags);
        writer.writeProperty("KeyAttrDataFloat", new float[flags.length * 4]);
        writer.writeProperty("KeyAttrRefCount", refCounts);
        super.writeProperties(context, curve, writer);
    }

    @Override
    public void readChildren(FbxSceneReader reader, KeyframeSequence curve, PropertyReader node) throws IOException
    {
        super.readChildren(reader, curve, node);
        // Keys are added once all arrays are read, whatever their order in the file.
        long[] times = (long[]) curve.getProperty("fbx:KeyTime");
        float[] values = (float[]) curve.getProperty("fbx:KeyValueFloat");
        int[] flags = (int[]) curve.getProperty("fbx:KeyAttrFlags");
        int[] refCounts = (int[]) curve.getProperty("fbx:KeyAttrRefCount");
        // The temporary arrays are dropped before the null check, so they never stay on the curve,
        // even when it gets no keys.
        curve.removeProperty("fbx:KeyAttrRefCount");
        curve.removeProperty("fbx:KeyTime");
        curve.removeProperty("fbx:KeyValueFloat");
        curve.removeProperty("fbx:KeyAttrFlags");
        // Without both times and values no keys are added; flags and counts alone are ignored.
        if (times == null || values == null)
            return;
        boolean grouped = refCounts != null && refCounts.length > 0;
        int group = 0, used = 0;
        // The key count is the shorter of the time and value arrays.
        for (int i = 0; i < times.length && i < values.length; i++)
        {
            // Each flag entry covers as many keys as its reference count.
            while (grouped && group < refCounts.length && used >= refCounts[group])
            {
                // Example: counts {2,1} over three keys give groups 0, 0, 1. The group stops at
                // the count array's length, and the flag index below is clamped to the last flag.
                group++;
                used = 0;
            }
            used++;
            // With one flag for all keys, it applies to each.
            int flag = flags == null || flags.length == 0 ? CUBIC : flags[Math.min(grouped ? group : i, flags.length - 1)];
            Interpolation interpolation = (flag & CONSTANT) != 0 ? Interpolation.CONSTANT
                    : (flag & LINEAR) != 0 ? Interpolation.LINEAR : Interpolation.BEZIER;
            // Ticks go back to seconds: 46186158000 ticks give 1.0.
            curve.add(times[i] / TICKS_PER_SECOND, values[i], interpolation);
        }
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        // Each array is stashed as an "fbx:" property for readChildren. Attribute data is read and
        // dropped, Default and KeyVer are consumed, and anything else goes to the base handler.
        String name = node.getName();
        if ("KeyTime".equals(name))
            obj.setProperty("fbx:KeyTime", reader.getContext().asLongArray());
        else if ("KeyValueFloat".equals(name))
            obj.setProperty("fbx:KeyValueFloat", reader.getContext().asFloatArray());
        else if ("KeyAttrFlags".equals(name))
            obj.setProperty("fbx:KeyAttrFlags", reader.getContext().asIntArray());
        else if ("KeyAttrDataFloat".equals(name)) // the binary reader keeps these as int bits
            reader.getContext().readValue(DataType.FLOAT);
        else if ("KeyAttrRefCount".equals(name))
            obj.setProperty("fbx:KeyAttrRefCount", reader.getContext().asIntArray());
        else if (!"Default".equals(name) && !"KeyVer".equals(name))
            return super.readProperties(reader, obj, node);
        return true;
    }
}
