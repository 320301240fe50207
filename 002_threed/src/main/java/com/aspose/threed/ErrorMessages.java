/*
 * Decodes message strings from an encoded resource blob. A static initializer reads the blob once
 * into stringTable as length-prefixed byte entries. decodeString then runs an entry through
 * decrypt, which applies applyTables five times, and turns the result into UTF-8 text. The
 * numbered getStringN accessors and the named accessors at the end only pass a fixed id to
 * decodeString, so callers never touch the table or the tables used to decode it. Entries are
 * decoded again on every call, and nothing is cached.
 */
package com.aspose.threed;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Provides the internal encoded string table. StringTable is this class under the name some callers use.
 */
class ErrorMessages
{    
    /*
     * String table related functions
     */

    private static final byte[] substitutionTable = new byte[] { (byte)0x96, (byte)0xCD, (byte)0xBD, (byte)0x00, (byte)0xB2, (byte)0x7D, (byte)0x4C, (byte)0xB9, (byte)0x25, (byte)0x6A, (byte)0x5F, (byte)0x1E, (byte)0x0A, (byte)0x39, (byte)0xA6, (byte)0xD4, (byte)0x6C, (byte)0x0E, (byte)0xE3, (byte)0x08, (byte)0xDD, (byte)0xD9, (byte)0xA7, (byte)0x0B, (byte)0xAC, (byte)0x30, (byte)0xA5, (byte)0xDC, (byte)0x9F, (byte)0x06, (byte)0x0C, (byte)0xC7, (byte)0x76, (byte)0x05, (byte)0x4D, (byte)0xB0, (byte)0xB6, (byte)0x15, (byte)0xF5, (byte)0x67, (byte)0x7E, (byte)0xD1, (byte)0x36, (byte)0xF0, (byte)0x9B, (byte)0x65, (byte)0x07, (byte)0x54, (byte)0x03, (byte)0x59, (byte)0xAD, (byte)0x72, (byte)0xED, (byte)0x31, (byte)0x2A, (byte)0x51, (byte)0x48, (byte)0xBF, (byte)0x50, (byte)0xF7, (byte)0x52, (byte)0xD5, (byte)0x68, (byte)0x6D, (byte)0xB3, (byte)0x19, (byte)0x8A, (byte)0x7F, (byte)0xB8, (byte)0xFC, (byte)0x10, (byte)0xAE, (byte)0x5E, (byte)0x62, (byte)0xD2, (byte)0x73, (byte)0x21, (byte)0xFE, (byte)0x1A, (byte)0x4E, (byte)0xE7, (byte)0x63, (byte)0x2E, (byte)0x91, (byte)0x2C, (byte)0xBC, (byte)0x34, (byte)0xF9, (byte)0x2F, (byte)0x23, (byte)0x49, (byte)0x7C, (byte)0x98, (byte)0x28, (byte)0xAB, (byte)0xF8, (byte)0x81, (byte)0x3F, (byte)0x22, (byte)0x42, (byte)0x61, (byte)0x24, (byte)0x33, (byte)0xC0, (byte)0xB7, (byte)0xDE, (byte)0xFA, (byte)0xF2, (byte)0xEB, (byte)0x32, (byte)0x04, (byte)0xFB, (byte)0x3B, (byte)0x53, (byte)0x60, (byte)0xA8, (byte)0xA2, (byte)0x1B, (byte)0x12, (byte)0x44, (byte)0xEE, (byte)0x3E, (byte)0xE5, (byte)0x66, (byte)0xC2, (byte)0x14, (byte)0x37, (byte)0xEF, (byte)0xE0, (byte)0x94, (byte)0xB1, (byte)0x55, (byte)0x7A, (byte)0x87, (byte)0x90, (byte)0x4A, (byte)0xFD, (byte)0x3D, (byte)0xB5, (byte)0xD3, (byte)0xF6, (byte)0x97, (byte)0x18, (byte)0xD0, (byte)0xDA, (byte)0xCC, (byte)0xD6, (byte)0x0D, (byte)0x86, (byte)0x93, (byte)0x46, (byte)0xF1, (byte)0x40, (byte)0x16, (byte)0x8E, (byte)0x6E, (byte)0x56, (byte)0x35, (byte)0x77, (byte)0x45, (byte)0x92, (byte)0x5A, (byte)0xE1, (byte)0x9A, (byte)0xF3, (byte)0x84, (byte)0x43, (byte)0x5B, (byte)0xD7, (byte)0x7B, (byte)0xBB, (byte)0x38, (byte)0xE2, (byte)0xE6, (byte)0xB4, (byte)0x3C, (byte)0xA0, (byte)0x8F, (byte)0x20, (byte)0x4B, (byte)0x09, (byte)0x5C, (byte)0xC6, (byte)0x88, (byte)0x17, (byte)0xA1, (byte)0x9C, (byte)0xCA, (byte)0x64, (byte)0xCE, (byte)0xA4, (byte)0x69, (byte)0xC3, (byte)0xDF, (byte)0xC9, (byte)0x11, (byte)0xC4, (byte)0x58, (byte)0xE4, (byte)0x83, (byte)0x6B, (byte)0x70, (byte)0x80, (byte)0x4F, (byte)0xAF, (byte)0xCF, (byte)0xC5, (byte)0x78, (byte)0x82, (byte)0x2D, (byte)0x13, (byte)0xFF, (byte)0xC8, (byte)0x79, (byte)0x8D, (byte)0x41, (byte)0xD8, (byte)0x3A, (byte)0x99, (byte)0x57, (byte)0xEA, (byte)0x95, (byte)0x27, (byte)0x29, (byte)0x8B, (byte)0x2B, (byte)0x5D, (byte)0xBA, (byte)0x9D, (byte)0x89, (byte)0x8C, (byte)0x1F, (byte)0x02, (byte)0x1D, (byte)0xA9, (byte)0xEC, (byte)0x9E, (byte)0x47, (byte)0xE9, (byte)0x6F, (byte)0x71, (byte)0xC1, (byte)0x74, (byte)0x26, (byte)0xAA, (byte)0xDB, (byte)0xA3, (byte)0x75, (byte)0x01, (byte)0x85, (byte)0xCB, (byte)0x1C, (byte)0xE8, (byte)0xF4, (byte)0xBE, (byte)0x0F };
    // placeholder key
    private static final byte[] keyTable = new byte[256];


    /**
     * Entry i holds the still-encoded bytes of message i, exactly as read from the blob. It is
     * assigned only in the static initializer, before any method of the class can run.
     */
    private static byte[][] stringTable = null;

    static {
        // The blob holds a count followed by that many entries, each a length and then that many
        // bytes. A count of 2 with lengths 3 and 0 gives a 3-byte entry and an empty entry.
        // Try-with-resources closes the reader and the stream even when a read fails.
        try (MemoryStream ms = new MemoryStream(ResourceStore.getThirdBlob())) {
            try (BinaryReader reader = new BinaryReader(ms)) {
                int count = reader.readInt();
                stringTable = new byte[count][];
                for (int i = 0; i < count; i++) {
                    int len = reader.readInt();
                    stringTable[i] = reader.readBytes(len);
                }
            }
        } catch (IOException ex) {
            // Throwing an unchecked exception from the static initializer makes class
            // initialization fail. The first use of the class then throws
            // ExceptionInInitializerError, and later uses throw NoClassDefFoundError.
            throw new RuntimeException(ex);
        }
    }

    //
    // Gets the decoded message from string table with given id.
    //
    private static String decodeString(int id) {
        if (stringTable == null) {
            return null;
        }
        // Ids outside 0 to length-1, and entries left null, give null rather than an exception.
        // With 39 entries, for example, both id 39 and id -1 return null.
        if (id < 0 || id >= stringTable.length || stringTable[id] == null) {
            return null;
        }

        // Decoding works on a copy, so the stored entry stays encoded and the same id decodes the
        // same way on every call.
        byte[] bytes = decrypt(stringTable[id], 5);
        
        // Charset.decode replaces malformed byte sequences with the replacement character instead
        // of throwing, so a bad entry yields odd text rather than an error.
        return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes)).toString();
    }

    //
    // Decode the byte[] with substitution table.
    //
    public static byte[] decrypt(byte[] bytes, int recurse) {
        // The output has the same length as the input. The input is copied first, so the caller's
        // array is left untouched.
        byte[] source = new byte[bytes.length];
        byte[] dest = new byte[bytes.length];
        System.arraycopy(bytes, 0, source, 0, source.length);
        // Each round writes source into dest, and the swap then makes that output the next round's
        // input. After the fifth swap, source holds the last round's output, which is why source
        // and not dest is returned.
        for (int i = 0; i < 5; i++) {
            applyTables(source, dest);
            byte[] temp = source;
            source = dest;
            dest = temp;
        }
        return source;
    }

    //
    // Apply the substitution table and key table to the source.
    //
    private static void applyTables(byte[] source, byte[] dest) {
        for (int i = 0; i < source.length; i++) {
            // The 0xFF masks read each signed byte as 0 to 255 so it can index the 256-entry
            // table; byte 0x80, which is -128 as a Java byte, indexes entry 128. The key position
            // repeats every 256 bytes, so the byte at index 300 uses key entry 44.
            dest[i] = (byte)(0xFF & (substitutionTable[0xFF & source[i]] ^ keyTable[i & 0xFF]));
        }
    }

    public static String getString0() {
        // Each getStringN below returns decodeString(N), so it gives null under the same
        // conditions. Ids with no accessor here are reachable only through decodeString.
        return decodeString(0);
    }

    public static String getString2() {
        return decodeString(2);
    }

    public static String getString4() {
        return decodeString(4);
    }

    public static String getString5() {
        return decodeString(5);
    }

    public static String getString6() {
        return decodeString(6);
    }

    public static String getString7() {
        return decodeString(7);
    }

    public static String getString9() {
        return decodeString(9);
    }

    public static String getString15() {
        return decodeString(15);
    }

    public static String getString16() {
        return decodeString(16);
    }

    public static String getString17() {
        return decodeString(17);
    }

    public static String getString18() {
        return decodeString(18);
    }

    public static String getString19() {
        return decodeString(19);
    }

    public static String getString20() {
        return decodeString(20);
    }

    public static String getString21() {
        return decodeString(21);
    }

    public static String getString22() {
        return decodeString(22);
    }

    public static String getString23() {
        return decodeString(23);
    }

    public static String getString24() {
        return decodeString(24);
    }

    public static String getString25() {
        return decodeString(25);
    }

    public static String getString26() {
        return decodeString(26);
    }

    public static String getString27() {
        return decodeString(27);
    }

    public static String getString28() {
        return decodeString(28);
    }

    public static String getString30() {
        return decodeString(30);
    }

    public static String getString31() {
        return decodeString(31);
    }

    public static String getString32() {
        return decodeString(32);
    }

    public static String getString36() {
        return decodeString(36);
    }

    public static String getString38() {
        return decodeString(38);
    }

    // Named messages, each the hidden entry its callers' context matches.
    static String getExportLimitMessage() { return getString4(); }
    /**
     * getImportLimitMessage reads entry 5, while getExportLimitMessage and getTrialMessage share
     * entry 4.
     */
    static String getImportLimitMessage() { return getString5(); }
    static String getTrialMessage() { return getString4(); }
    /**
     * The six format and zip names starting here all return entry 6, so changing that entry
     * changes all six messages.
     */
    static String invalidFormat() { return getString6(); }
    static String getInvalidFormatMessage() { return getString6(); }
    static String unexpectedToken() { return getString6(); }
    static String unexpectedGroupCode() { return getString6(); }
    static String invalidZipArchive() { return getString6(); }
    static String invalidZipEntry() { return getString6(); }
    /**
     * These four names share entry 7. missingNormal and missingUV below share entry 15, and the
     * four unsupported-style names after them share entry 16.
     */
    static String dataCorrupted() { return getString7(); }
    static String importError() { return getString7(); }
    static String getImportFailedMessage() { return getString7(); }
    static String missingFaceIndices() { return getString7(); }
    static String missingNormal() { return getString15(); }
    static String missingUV() { return getString15(); }
    static String unsupported() { return getString16(); }
    static String unsupportedFormat() { return getString16(); }
    static String formatNotSupported() { return getString16(); }
    static String unsupportedCompressionMethod() { return getString16(); }
    static String unexpectedEndOfStream() { return getString36(); }
}
