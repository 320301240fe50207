/*
 * Represents PDF name objects and keeps them in a shared map keyed by their text, so intern
 * returns the same instance each time it is asked for the same text. The static fields hold the
 * names the reading and writing code uses, and the static initializer creates them through that
 * same map, so a name parsed later is the identical object. Equality, ordering and hashing all go
 * by the text alone, and toString renders the PDF form with a leading slash.
 */
package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;

import java.util.HashMap;

final class PdfName implements Comparable {
    /**
     * Several fields hold short PDF keys whose text differs from the field name, for instance
     * componentCount is N, permissions is P and widthsKey is W, so check the string in the static
     * initializer rather than relying on the field name.
     */
    static final PdfName typeKey;
    static final PdfName flateDecode;
    static final PdfName dctDecode;
    static final PdfName componentCount;
    static final PdfName revision;
    static final PdfName ownerHash;
    static final PdfName ownerKeyEncrypted;
    static final PdfName userHash;
    static final PdfName userKeyEncrypted;
    static final PdfName version2;
    static final PdfName aesV2;
    static final PdfName filterKey;
    static final PdfName decodeParms;
    static final PdfName indexKey;
    static final PdfName widthsKey;
    static final PdfName sizeKey;
    static final PdfName predictor;
    static final PdfName columns;
    static final PdfName colors;
    static final PdfName bitsPerComponent;
    static final PdfName standard;
    static final PdfName permissions;
    static final PdfName cryptFilters;
    static final PdfName cryptFilterMethod;
    static final PdfName stdCryptFilter;
    static final PdfName encryptMetadata;
    static final PdfName perms;
    static final PdfName lengthKey;
    static final PdfName pagesKey;
    static final PdfName parentKey;
    static final PdfName pageKey;
    static final PdfName kidsKey;
    static final PdfName countKey;
    static final PdfName rootKey;
    static final PdfName threeD;
    static final PdfName threeDD;
    static final PdfName threeDView;
    static final PdfName threeDV;
    static final PdfName threeDBackground;
    static final PdfName threeDRenderMode;
    static final PdfName threeDLightingScheme;
    static final PdfName u3d;
    static final PdfName annots;
    static final PdfName annotKey;
    static final PdfName subtype;
    static final PdfName xrefKey;
    static final PdfName prevKey;
    static final PdfName encryptKey;
    static final PdfName idKey;
    static final PdfName catalog;
    static final PdfName resources;
    static final PdfName contents;
    static final PdfName vaKey;
    static final PdfName bleedBox;
    static final PdfName artBox;
    static final PdfName cropBox;
    static final PdfName mediaBox;
    static final PdfName trimBox;
    static final PdfName rect;
    static final PdfName bgKey;
    static final PdfName rmKey;
    static final PdfName lsKey;
    static final PdfName eaKey;
    static final PdfName scKey;
    static final PdfName colorKey;
    static final PdfName alternateColor;
    static final PdfName fontColor;
    static final PdfName deviceRgb;
    static final PdfName baseFont;
    static final PdfName font;
    static final PdfName type1;
    static final PdfName helvetica;
    /**
     * Map from text to instance, shared by intern and the static initializer; the shown code only
     * ever adds entries, and intern locks on this map for every lookup.
     */
    private static HashMap<String, PdfName> cache = new HashMap<String, PdfName>();
    /**
     * Text without the leading slash.
     */
    final String name;
    PdfName(final String name) {
        super();
        this.name = name;
    }
    /**
     * The lock covers both the lookup and the insert, so two threads asking for the same new text
     * get one instance.
     */
    static PdfName intern(final String name) {
        synchronized (PdfName.cache) {
            return lookupOrCreate(name);
        }
    }
    /**
     * Returns the cached instance or creates and stores a new one; tryGetValue reports a hit
     * through its result and fills the one-element array. Callers must hold the lock on cache,
     * except the static initializer, which runs before any other thread can use the class.
     */
    private static PdfName lookupOrCreate(final String name) {
        final PdfName[] pn = new PdfName[1];
        if (AsposeUtils.tryGetValue(PdfName.cache, name, pn)) {
            return pn[0];
        }
        final PdfName rs = new PdfName(name);
        PdfName.cache.put(name, rs);
        return rs;
    }
    @Override
    public final String toString() {
        // A name with text Type prints as /Type.
        return "/" + this.name;
    }
    @Override
    public final boolean equals(final Object obj) {
        // Anything that is not a PdfName becomes null here, and samePdfName(null, null) is true,
        // so equals returns false for null or foreign objects; for a real PdfName the test is
        // false and the texts are compared.
        final PdfName pn = (obj instanceof PdfName) ? ((PdfName)obj) : null;
        if (samePdfName(pn, null)) {
            return false;
        }
        return AsposeUtils.areEqual((Object)this.name, (Object)pn.name);
    }
    /**
     * A null argument yields 1, so every name compares greater than null; otherwise plain String
     * order on the texts applies.
     */
    private int compareValue(final PdfName obj) {
        if (samePdfName(obj, null)) {
            return 1;
        }
        return this.name.compareTo(obj.name);
    }
    /**
     * Checks reference equality first, so two nulls match; then a single null fails; then equal
     * texts match even for separately constructed instances.
     */
    private static boolean samePdfName(final PdfName a, final PdfName b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.compareValue(b) == 0;
    }
    static {
        // Runs lookupOrCreate without taking the lock, because JVM class initialization keeps
        // other threads out until the initializer finishes.
        typeKey = lookupOrCreate("Type");
        flateDecode = lookupOrCreate("FlateDecode");
        dctDecode = lookupOrCreate("DCTDecode");
        componentCount = lookupOrCreate("N");
        revision = lookupOrCreate("R");
        ownerHash = lookupOrCreate("O");
        ownerKeyEncrypted = lookupOrCreate("OE");
        userHash = lookupOrCreate("U");
        userKeyEncrypted = lookupOrCreate("UE");
        version2 = lookupOrCreate("V2");
        aesV2 = lookupOrCreate("AESV2");
        filterKey = lookupOrCreate("Filter");
        // ObjStm is interned without a field, so a later intern of that text returns this same
        // instance.
        lookupOrCreate("ObjStm");
        decodeParms = lookupOrCreate("DecodeParms");
        indexKey = lookupOrCreate("Index");
        widthsKey = lookupOrCreate("W");
        sizeKey = lookupOrCreate("Size");
        predictor = lookupOrCreate("Predictor");
        columns = lookupOrCreate("Columns");
        colors = lookupOrCreate("Colors");
        bitsPerComponent = lookupOrCreate("BitsPerComponent");
        standard = lookupOrCreate("Standard");
        // PdfPage uses this name as the key that holds the page reference in each annotation
        // dictionary.
        permissions = lookupOrCreate("P");
        cryptFilters = lookupOrCreate("CF");
        cryptFilterMethod = lookupOrCreate("CFM");
        stdCryptFilter = lookupOrCreate("StdCF");
        encryptMetadata = lookupOrCreate("EncryptMetadata");
        perms = lookupOrCreate("Perms");
        lengthKey = lookupOrCreate("Length");
        pagesKey = lookupOrCreate("Pages");
        parentKey = lookupOrCreate("Parent");
        pageKey = lookupOrCreate("Page");
        kidsKey = lookupOrCreate("Kids");
        countKey = lookupOrCreate("Count");
        rootKey = lookupOrCreate("Root");
        threeD = lookupOrCreate("3D");
        threeDD = lookupOrCreate("3DD");
        threeDView = lookupOrCreate("3DView");
        threeDV = lookupOrCreate("3DV");
        threeDBackground = lookupOrCreate("3DBG");
        threeDRenderMode = lookupOrCreate("3DRenderMode");
        threeDLightingScheme = lookupOrCreate("3DLightingScheme");
        u3d = lookupOrCreate("U3D");
        annots = lookupOrCreate("Annots");
        annotKey = lookupOrCreate("Annot");
        subtype = lookupOrCreate("Subtype");
        xrefKey = lookupOrCreate("XRef");
        prevKey = lookupOrCreate("Prev");
        encryptKey = lookupOrCreate("Encrypt");
        idKey = lookupOrCreate("ID");
        catalog = lookupOrCreate("Catalog");
        resources = lookupOrCreate("Resources");
        contents = lookupOrCreate("Contents");
        vaKey = lookupOrCreate("VA");
        bleedBox = lookupOrCreate("BleedBox");
        artBox = lookupOrCreate("ArtBox");
        cropBox = lookupOrCreate("CropBox");
        mediaBox = lookupOrCreate("MediaBox");
        trimBox = lookupOrCreate("TrimBox");
        rect = lookupOrCreate("Rect");
        bgKey = lookupOrCreate("BG");
        rmKey = lookupOrCreate("RM");
        lsKey = lookupOrCreate("LS");
        eaKey = lookupOrCreate("EA");
        scKey = lookupOrCreate("SC");
        colorKey = lookupOrCreate("C");
        alternateColor = lookupOrCreate("AC");
        fontColor = lookupOrCreate("FC");
        deviceRgb = lookupOrCreate("DeviceRGB");
        baseFont = lookupOrCreate("BaseFont");
        font = lookupOrCreate("Font");
        type1 = lookupOrCreate("Type1");
        helvetica = lookupOrCreate("Helvetica");
    }
    /**
     * These comparisons accept null on either side, which is needed when a dictionary lookup may
     * return null.
     */
    public static boolean differs(final PdfName a, final PdfName b) {
        return !samePdfName(a, b);
    }
    public static boolean same(final PdfName a, final PdfName b) {
        return samePdfName(a, b);
    }
    /**
     * Hash of the text, which keeps it consistent with equals comparing texts.
     */
    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }
    @Override
    public final int compareTo(final Object o) {
        return this.compareValue((PdfName)o);
    }
}
