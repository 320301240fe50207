package com.aspose.threed;

/**
 * Licence state checks run before a pass over a scene: the stored tag must be one of the two tag
 * instances this build knows.
 */
final class RuntimeChecks {
    static void prepare() {
        LicenseChecker.getLicenseState(null);
    }

    static void verify() {
        byte[] tag = LicenseStore.getTag();
        if (tag != LicenseTags.LICENSED_TAG && tag != LicenseTags.EVALUATION_TAG)
            throw new IllegalStateException(ErrorMessages.getString4());
    }
}
