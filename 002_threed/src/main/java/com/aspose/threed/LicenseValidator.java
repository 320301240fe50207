package com.aspose.threed;

final class LicenseValidator {
    static void validate() {
        RuntimeChecks.verify();
    }

    /**
     * Compares the first count bytes; 0 when they are equal, else the difference of the first bytes that differ.
     */
    static int compareBytes(byte[] a, byte[] b, int count) {
        for (int i = 0; i < count; i++) {
            int d = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (d != 0)
                return d;
        }
        return 0;
    }
}
