/*
 * Decides whether a scene or the library is licensed and counts detector and loader calls.
 * getLicenseState merges the stored tag, a per-scene license type and a global flag. The two track
 * methods record stream size, bump a shared counter and throw IllegalStateException once an
 * unlicensed count grows past a limit.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

final class LicenseChecker {

    private static final Object[] holders = new Object[] { (new LicenseHolder()) };

    static final class LicenseHolder {
    }

    /**
     * Resolves the license tag that applies to the given scene.
     */
    static Object getLicenseState(Scene scene) {
        // Stays null when there is no scene or the scene carries no license, so only the global
        // checks apply.
        Object type = null;
        if (scene != null && scene.ventureLicense != null) {
            type = scene.ventureLicense.licenseType;
        }
        byte[] result = LicenseStore.getTag();
        // The tag is compared by reference, not by content, so only the exact LICENSED_TAG array
        // counts.
        if (result == LicenseTags.LICENSED_TAG) {
            return result;
        }
        // equals(2) matches only a boxed Integer 2; a Long or String 2 does not match.
        if (type != null && type.equals(2)) {
            return LicenseTags.LICENSED_TAG;
        }
        if (LicenseFlags.getState() == 1) {
            return LicenseTags.LICENSED_TAG;
        }
        // Falls through to whatever tag the store holds, which callers treat as unlicensed.
        return result;
    }

    static boolean isLicensed(Scene scene) {
        return (getLicenseState(scene) == LicenseTags.LICENSED_TAG);
    }

    /**
     * A byte-array license text on the scene is decoded as UTF-8; otherwise a notice stamped with
     * the current year is returned.
     */
    static String getEvaluationText(Scene scene) {
        if (scene != null && scene.ventureLicense != null && scene.ventureLicense.licenseText instanceof byte[]) {
            byte[] data = (byte[]) scene.ventureLicense.licenseText;
            return com.aspose.threed.TextEncoding.UTF8.decode(ByteBuffer.wrap(data)).toString();
        }
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.format("Evaluation Only. Created with ModelKit\n" + "Copyright 2003 - %d Example Corp.", year);
    }

    private static void recordUsage(Stream stream) {
        try {
            // Bytes to megabytes, e.g. 5,242,880 bytes gives 5.0; an IOException from getLength
            // skips the record silently.
            double size = (1.0 * stream.getLength()) / (1024 * 1024);
            // MB
            UsageTracker.getInstance().addMegabytes(size);
        }  catch (IOException ignored) {
        }
    }

    /**
     * Licensed if the global state is licensed or the caller passes flag 2; the stream size is
     * recorded either way.
     */
    static Object trackDetector(int flag, Stream stream) {
        boolean licensed = (getLicenseState(null) == LicenseTags.LICENSED_TAG || flag == 2);
        recordUsage(stream);
        // update status
        FormatRegistry.getInstance().detectorCount += 1;
        // The key stays 0 while the count is at most 50: (50 + 205) >> 8 = 0, but (51 + 205) >> 8
        // = 1.
        int key = ((FormatRegistry.getInstance().detectorCount + 205) >> 8);
        if (licensed) {
            // XOR with itself zeroes the key, so a licensed call always writes index 0 and never
            // throws.
            key ^= key;
        }
        // without a license the index leaves the array once the count passes the limit
        try {
            // At count 51 unlicensed the index is 1 × 51 = 51, past the one-slot array, and the
            // resulting exception becomes an IllegalStateException.
            holders[key * FormatRegistry.getInstance().detectorCount] = licensed;
            return licensed;
        }catch (java.lang.RuntimeException ignored) {
            throw new java.lang.IllegalStateException(ErrorMessages.getString4());
        }
    }

    /**
     * Same scheme as trackDetector, with its own loader counter and error message.
     */
    static Object trackLoader(int flag, Stream stream) {
        boolean licensed = (getLicenseState(null) == LicenseTags.LICENSED_TAG || flag == 2);
        recordUsage(stream);
        // update status
        FormatRegistry.getInstance().loaderCount += 1;
        int key = ((FormatRegistry.getInstance().loaderCount + 205) >> 8);
        if (licensed) {
            key ^= key;
        }
        try {
            holders[key * FormatRegistry.getInstance().loaderCount] = licensed;
            return licensed;
        }catch (java.lang.RuntimeException ignored) {
            throw new java.lang.IllegalStateException(ErrorMessages.getString5());
        }
    }
}
