package com.aspose.threed;

/**
 * State 1 when a metered key is active.
 */
final class LicenseFlags {
    static int getState() {
        return MeteringService.getStatus();
    }
}
