/*
 * Describes file formats as a kind, a version and a text-or-binary content type, and offers one
 * shared constant per supported format. A static table maps each lowercase dotted extension to the
 * format a save by file name should use. The same table answers extension lookups. Import and
 * export support, and the default load and save options, are not stored here: each call asks the
 * FormatRegistry singleton with the format itself. Detection also goes through that singleton, so
 * a detected format is a fresh instance that matches a constant through equals rather than by
 * identity.
 */
package com.aspose.threed;

import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * A file format: its kind, version and content type. What it can import and export is asked of the
 * format registry.
 */
public class FileFormat {
    /**
     * Keys are lowercase with the leading dot. The map is filled once by the static block below;
     * nothing else writes to it. It is declared before the constants so it already exists when
     * that block runs in textual order.
     */
    private static final HashMap<String, FileFormat> formatsByExtension = new HashMap<String, FileFormat>();

    /**
     * FBX comes in four versions, each with a text and a binary form. Within this group only the
     * version and content type tell two constants apart.
     */
    public static final FileFormat FBX7200ASCII = new FileFormat(FileFormatType.FBX, new Version(7, 2), FileContentType.ASCII);
    public static final FileFormat FBX7200_BINARY = new FileFormat(FileFormatType.FBX, new Version(7, 2), FileContentType.BINARY);
    public static final FileFormat FBX7400ASCII = new FileFormat(FileFormatType.FBX, new Version(7, 4), FileContentType.ASCII);
    public static final FileFormat FBX7400_BINARY = new FileFormat(FileFormatType.FBX, new Version(7, 4), FileContentType.BINARY);
    public static final FileFormat FBX7500ASCII = new FileFormat(FileFormatType.FBX, new Version(7, 5), FileContentType.ASCII);
    public static final FileFormat FBX7500_BINARY = new FileFormat(FileFormatType.FBX, new Version(7, 5), FileContentType.BINARY);
    public static final FileFormat FBX7700ASCII = new FileFormat(FileFormatType.FBX, new Version(7, 7), FileContentType.ASCII);
    public static final FileFormat FBX7700_BINARY = new FileFormat(FileFormatType.FBX, new Version(7, 7), FileContentType.BINARY);
    public static final FileFormat STLASCII = new FileFormat(FileFormatType.STL, FileContentType.ASCII);
    public static final FileFormat STL_BINARY = new FileFormat(FileFormatType.STL, FileContentType.BINARY);
    public static final FileFormat WAVEFRONTOBJ = new FileFormat(FileFormatType.WAVEFRONTOBJ, FileContentType.ASCII);
    public static final PlyFormat PLY = new PlyFormat();
    public static final FileFormat XYZ = new FileFormat(FileFormatType.XYZ, FileContentType.ASCII);
    public static final FileFormat PCD = new FileFormat(FileFormatType.PCD, FileContentType.ASCII);
    public static final FileFormat PCD_BINARY = new FileFormat(FileFormatType.PCD, FileContentType.BINARY);
    public static final FileFormat GLTF = new FileFormat(FileFormatType.GLTF, new Version(1, 0), FileContentType.ASCII);
    public static final FileFormat GLTF_BINARY = new FileFormat(FileFormatType.GLTF, new Version(1, 0), FileContentType.BINARY);
    public static final FileFormat GLTF2 = new FileFormat(FileFormatType.GLTF, new Version(2, 0), FileContentType.ASCII);
    public static final FileFormat GLTF2_BINARY = new FileFormat(FileFormatType.GLTF, new Version(2, 0), FileContentType.BINARY);
    /**
     * COLLADA is the only constant here whose version is built from a string rather than from a
     * major and minor number.
     */
    public static final FileFormat COLLADA = new FileFormat(FileFormatType.COLLADA, new Version("1.5.0"), FileContentType.ASCII);
    public static final FileFormat DISCREET3DS = new FileFormat(FileFormatType.DISCREET3DS, FileContentType.BINARY);
    public static final FileFormat UNIVERSAL3D = new FileFormat(FileFormatType.UNIVERSAL3D, FileContentType.BINARY);
    public static final PdfFormat PDF = new PdfFormat();
    public static final DracoFormat DRACO = new DracoFormat();
    public static final Microsoft3MFFormat MICROSOFT3MF = new Microsoft3MFFormat();
    public static final FileFormat RVM_TEXT = new FileFormat(FileFormatType.RVM, FileContentType.ASCII);
    public static final FileFormat RVM_BINARY = new FileFormat(FileFormatType.RVM, FileContentType.BINARY);
    public static final FileFormat ASE = new FileFormat(FileFormatType.ASE, FileContentType.ASCII);
    public static final FileFormat AMF = new FileFormat(FileFormatType.AMF, FileContentType.ASCII);
    public static final FileFormat VRML = new FileFormat(FileFormatType.VRML, FileContentType.ASCII);
    public static final FileFormat USD = new FileFormat(FileFormatType.USD, FileContentType.BINARY);
    public static final FileFormat USDA = new FileFormat(FileFormatType.USD, FileContentType.ASCII);
    /**
     * USDZ has the same kind, default version and content type as USD, so equals and hashCode
     * treat the two as one format. Only the extension table tells them apart.
     */
    public static final FileFormat USDZ = new FileFormat(FileFormatType.USD, FileContentType.BINARY);
    public static final FileFormat MAYAASCII = new FileFormat(FileFormatType.MAYA, FileContentType.ASCII);
    public static final FileFormat MAYA_BINARY = new FileFormat(FileFormatType.MAYA, FileContentType.BINARY);
    public static final FileFormat IFC = new FileFormat(FileFormatType.IFC, FileContentType.ASCII);
    public static final FileFormat STEP = new FileFormat(FileFormatType.STEP, FileContentType.ASCII);
    public static final FileFormat BLENDER = new FileFormat(FileFormatType.BLENDER, FileContentType.BINARY);
    public static final FileFormat ASPOSE3D_WEB = new FileFormat(FileFormatType.ASPOSE3D_WEB, FileContentType.BINARY);
    public static final FileFormat HTML5 = new FileFormat(FileFormatType.HTML5, FileContentType.ASCII);
    public static final FileFormat X_TEXT = new FileFormat(FileFormatType.X, FileContentType.ASCII);
    public static final FileFormat X_BINARY = new FileFormat(FileFormatType.X, FileContentType.BINARY);
    public static final FileFormat DXF = new FileFormat(FileFormatType.DXF, FileContentType.ASCII);

    static {
        // The format a save by file name picks for each extension.
        FileFormat[] byExt = {FBX7400_BINARY, STL_BINARY, WAVEFRONTOBJ, PLY, XYZ, PCD, GLTF2, COLLADA, DISCREET3DS,
                UNIVERSAL3D, PDF, DRACO, MICROSOFT3MF, RVM_BINARY, ASE, AMF, VRML, USD, MAYAASCII, IFC, STEP, BLENDER,
                ASPOSE3D_WEB, HTML5, X_TEXT, DXF};
        // Every extension of each listed format's kind maps to that format, and a later entry
        // replaces an earlier one for the same key. GLTF2, for example, claims both ".gltf" and
        // ".glb". Kinds with no listed format, such as SIEMENSJT and ZIP, get no entry, so their
        // extensions look up as null.
        for (FileFormat f : byExt)
            for (String ext : f.getExtensions())
                formatsByExtension.put(ext, f);
        // These puts run after the loop so they overwrite it. ".glb" first mapped to GLTF2 and now
        // maps to GLTF2_BINARY, ".usda" and ".usdz" move off USD, and ".mb" moves off MAYAASCII.
        // ".usdc" and ".ma" keep what the loop gave them.
        formatsByExtension.put(".glb", GLTF2_BINARY);
        formatsByExtension.put(".usda", USDA);
        formatsByExtension.put(".usdz", USDZ);
        formatsByExtension.put(".mb", MAYA_BINARY);
    }

    /**
     * These three fields are all that equals, hashCode and toString look at.
     */
    private final FileFormatType fileFormatType;
    private final Version version;
    private final FileContentType contentType;

    protected FileFormat(FileFormatType fileFormatType, Version version, FileContentType contentType) {
        this.fileFormatType = fileFormatType;
        this.version = version;
        this.contentType = contentType;
    }

    /**
     * A format whose version is not known is taken as version 1.0.
     */
    protected FileFormat(FileFormatType fileFormatType, FileContentType contentType) {
        // This is why STLASCII and STL_BINARY differ only in content type, both having version
        // 1.0.
        this(fileFormatType, new Version(1, 0), contentType);
    }

    public FileFormatType getFileFormatType() {
        return fileFormatType;
    }

    public Version getVersion() {
        return version;
    }

    public FileContentType getContentType() {
        return contentType;
    }

    /**
     * The extensions of this format's kind, lowercase with the dot (".obj").
     */
    public String[] getExtensions() {
        return fileFormatType.getExtensions();
    }

    /**
     * Support is not stored on the format; the registry decides it for this kind, version and
     * content type.
     */
    public boolean getCanImport() {
        return FormatRegistry.getInstance().canImport(this);
    }

    public boolean getCanExport() {
        return FormatRegistry.getInstance().canExport(this);
    }

    /**
     * The registry builds the options and may reject a format it cannot import with an
     * ImportException.
     */
    public LoadOptions createLoadOptions() throws ImportException {
        return FormatRegistry.getInstance().createLoadOptions(this);
    }

    public SaveOptions createSaveOptions() {
        return FormatRegistry.getInstance().createSaveOptions(this);
    }

    /**
     * The format a file with this extension (".obj" or "obj", any case) is saved in, or null.
     */
    public static FileFormat getFormatByExtension(String extensionName) {
        // A null or empty name returns null before the map is touched.
        if (extensionName == null || extensionName.isEmpty())
            return null;
        // Locale.ROOT keeps the lowercasing independent of the default locale, so "OBJ" always
        // becomes "obj".
        String ext = extensionName.toLowerCase(Locale.ROOT);
        // A dot is added only when missing. "OBJ" becomes ".obj" and yields WAVEFRONTOBJ, ".GLB"
        // becomes ".glb" and yields GLTF2_BINARY, and ".jt" yields null.
        return formatsByExtension.get(ext.startsWith(".") ? ext : "." + ext);
    }

    /**
     * Detects the format of a stream from its content and the file name (which may be null).
     * Returns null when no format is recognised.
     */
    public static FileFormat detect(Stream stream, String fileName) throws IOException {
        // A null stream is rejected here, before the registry sees it. A null file name is passed
        // on unchanged.
        if (stream == null)
            throw new IllegalArgumentException("Argument stream cannot be null");
        // The registry takes the name first and the stream second, the reverse of this method's
        // parameters.
        return FormatRegistry.getInstance().detectFormatFromStream(fileName, stream);
    }

    /**
     * Detects the format of a file from its content and name.
     */
    public static FileFormat detect(String fileName) throws IOException {
        if (fileName == null)
            throw new IllegalArgumentException("Argument fileName cannot be null");
        // Checking existence first means a missing file raises FileNotFoundException with the
        // library's message, before any stream is opened.
        if (!Files.exists(Paths.get(fileName)))
            throw new FileNotFoundException(ExceptionMessages.fileNotFound());
        // Try-with-resources closes the stream once detection returns or throws.
        try (Stream stream = new FileStream(fileName, 1, 1)) {
            return detect(stream, fileName);
        }
    }

    /**
     * Formats are equal when kind, version and content type are; detection builds new instances.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and returns false. A subclass instance with
        // the same three fields counts as equal.
        if (!(obj instanceof FileFormat))
            return false;
        FileFormat other = (FileFormat) obj;
        // The two enums are compared by identity. Objects.equals compares the versions by value
        // and copes with a null version.
        return fileFormatType == other.fileFormatType && contentType == other.contentType
                && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three fields as equals, so equal formats land in the
        // same hash bucket.
        return Objects.hash(fileFormatType, version, contentType);
    }

    @Override
    public String toString() {
        // Joins kind, version and content type with single spaces, using each one's own toString.
        return fileFormatType + " " + version + " " + contentType;
    }
}
