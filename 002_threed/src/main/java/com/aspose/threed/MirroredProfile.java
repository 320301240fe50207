/*
 * Mirrors a base profile across the X axis: it takes the base profile's entries and transforms
 * each entry's points and point buckets with an identity matrix whose m00 is -1.
 */
package com.aspose.threed;

/**
 * Create a profile by mirroring a base profile on X axis.
 */
public class MirroredProfile extends Profile {
    /**
     * Get the base profile
     */
    public Profile getBaseProfile() {
        return baseProfile;
    }

    private Profile baseProfile;

    public MirroredProfile(Profile baseProfile) {
        this.baseProfile = baseProfile;
    }

    @Override
    final ProfileData[] getEntries() {
        ProfileData[] srcEntries = baseProfile.getEntries();
        Matrix4 flipX = Matrix4.getIdentity();
        flipX.m00 = -1;
        for (int i = 0; i < srcEntries.length; i++) {
            ProfileData srcEntry = srcEntries[i];
            // The entries are transformed through their own transform calls, and the base
            // profile's array is returned; a point (2, 3, 0) maps to (-2, 3, 0).
            srcEntry.points.transform(flipX);
            if (srcEntry.pointBuckets != null) {
                for (int j = 0; j < srcEntry.pointBuckets.length; j++) {
                    PointCollector srcList = srcEntry.pointBuckets[j];
                    srcList.transform(flipX);
                }
            }
        }
        return srcEntries;
    }
}
