/*
 * Reports the Discreet 3DS format when the first two bytes are both 0x4D, ignoring the extension
 * hint; short or null prefixes give null.
 */
package com.aspose.threed;

final class Discreet3dsFormatDetector implements FormatDetector {
    @Override
    public final FileFormat detect(String extensionHint, byte[] prefix) {
        if (prefix == null || prefix.length < 2) {
            return null;
        }
        if (prefix[0] == 0x4D && prefix[1] == 0x4D) {
            return FileFormat.DISCREET3DS;
        }
        return null;
    }
}
