package com.aspose.threed;

/**
 * Holds the licence tag of this JVM. No licence can be verified by this build (see LicenseLoader), so it
 * stays the evaluation tag.
 */
final class LicenseStore {
    private static final byte[] tag = LicenseTags.EVALUATION_TAG;

    static byte[] getTag() {
        return tag;
    }
}
