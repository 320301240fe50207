package com.aspose.threed;

/**
 * Adds the size of each file loaded or saved to the metered usage and reports it when a metered key is set.
 */
final class UsageTracker {
    private static final UsageTracker instance = new UsageTracker();

    static UsageTracker getInstance() {
        return instance;
    }

    void addMegabytes(double size) {
        LicenseState.getInstance().updatePendingQuantity(size, false);
        MeteringService.getInstance().updateUsage();
    }
}
