package com.aspose.threed;

/**
 * A profile given by a few dimensions; subclasses trace its outline, which placement then moves
 * within the profile's plane.
 */
public abstract class ParameterizedProfile extends Profile {
    /** Placement of the outline; IFC profile definitions copy theirs in. */
    final Matrix4 placement = Matrix4.getIdentity();

    /** The size of the outline along x and y. */
    public abstract Vector2 getExtent();

    abstract ProfileData[] buildOutline();

    @Override
    final ProfileData[] getEntries() {
        ProfileData[] entries = buildOutline();
        for (ProfileData pd : entries) {
            pd.points.transform(placement);
            if (pd.pointBuckets != null)
                for (PointCollector hole : pd.pointBuckets)
                    hole.transform(placement);
        }
        return entries;
    }
}
