package com.aspose.threed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Metering state of this JVM: usage not yet reported, and since when the server has answered with
 * errors or failed. LICENSED is the tag LicenseChecker.getLicenseState returns for a licensed run.
 */
final class LicenseState {
    static final byte[] LICENSED = LicenseTags.LICENSED_TAG;
    private static final LicenseState instance = new LicenseState();

    final ReentrantLock serverErrorLock = new ReentrantLock();
    long serverErrorSince = -1L;
    final ReentrantLock failureLock = new ReentrantLock();
    long failureSince = -1L;
    int failureCount;
    private double pendingQuantity;
    private long pendingCredits;

    static LicenseState getInstance() {
        return instance;
    }

    /** Takes the quantity not yet reported; it is added back if sending fails. */
    synchronized double getPendingQuantity() {
        double value = pendingQuantity;
        pendingQuantity = 0.0;
        return value;
    }

    synchronized long getPendingCredits() {
        long value = pendingCredits;
        pendingCredits = 0L;
        return value;
    }

    synchronized void updatePendingQuantity(double value, boolean replace) {
        pendingQuantity = replace ? value : pendingQuantity + value;
    }

    synchronized void updatePendingCredits(long value, boolean replace) {
        pendingCredits = replace ? value : pendingCredits + value;
    }
}
