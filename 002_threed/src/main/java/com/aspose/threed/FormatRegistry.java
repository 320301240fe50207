/*
 * Holds one shared list of file-format plugins, built when the class initializes. The list is
 * indexed by FileFormatType, and the plugins' extensions, content detectors and FormatLoader
 * entries for zip content are collected from it. Detection sends zip content, from an existing
 * file or a context reader, to the loaders, and sends anything else to the detectors in turn,
 * taking the first non-null result. Every other lookup maps a FileFormat to its plugin by type and
 * asks it, when it implements ImportSupport or FormatProvider, for an importer, export info or
 * options. Load and save options fall back to plain LoadOptions and SaveOptions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.Stream;

final class FormatRegistry {
    /**
     * Built during class initialization, so a constructor failure raises
     * ExceptionInInitializerError on first use of the class.
     */
    private static final FormatRegistry INSTANCE = new FormatRegistry();
    private FormatDetector[] detectors;
    private FormatLoader[] loaders;

    public static FormatRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Starts at 1, and nextId increments before returning, so the first id handed out is 2.
     */
    private static AtomicInteger idSequence = new AtomicInteger(1);
    /**
     * Filled in plugin order; a later plugin that reports the same type replaces the earlier
     * entry.
     */
    private HashMap<FileFormatType, FileFormatHandler> pluginsByType;
    private ArrayList<FileFormatHandler> plugins;
    /**
     * Union of the extensions of every plugin with a non-null format; the set drops duplicates.
     */
    HashSet<String> extensions;
    int detectorCount;
    int loaderCount;

    private FormatRegistry() {
        this.plugins = new ArrayList<>();
        this.pluginsByType = new HashMap<>();
        this.extensions = new HashSet<String>();

        // Plugin order here sets the order in which detectors and loaders are tried. Any exception
        // thrown while a plugin is built becomes an IllegalStateException.
        try {
            this.plugins.addAll(Arrays.asList(
                    new DxfFileFormat(),
                    new FbxFormatPlugin(),
                    new StlPlugin(),
                    new ObjFormat(),
                    new Discreet3dsFileFormat(),
                    new U3dFormat(),
                    new ColladaFormat(),
                    new PdfFormatSupport(),
                    new GltfPlugin(),
                    new PlyPlugin(),
                    new XFormatProvider(),
                    new DracoFormatPlugin(),
                    new ThreeMfFormat(),
                    new RvmPlugin(),
                    new AsePlugin(),
                    new SiemensJtPlugin(),
                    new AmfPlugin(),
                    new VrmlLoader(),
                    new UsdFormat(),
                    new MayaFormat(),
                    new IfcFileFormat(),
                    new BlenderFormat(),
                    new XyzFormat(),
                    new PcdFormat(),
                    new A3dwFormat(),
                    new Html5Plugin(),
                    new ZipLoader()
            ));
        } catch (Exception e) {
            throw new IllegalStateException();
        }

        // Must run after the list is filled, since it reads plugins.
        initPlugins();
    }

    private void initPlugins() {
        ArrayList<FormatDetector> dets = new ArrayList<FormatDetector>();
        ArrayList<FormatLoader> lds = new ArrayList<FormatLoader>();

        for (FileFormatHandler plugin : this.plugins) {
            // Each plugin appends its own detectors through onLoad and its zip loaders through
            // onSave; a plugin may add none.
            plugin.onLoad(dets);
            plugin.onSave(lds);
            // A plugin with no format still contributes detectors and loaders, but it cannot be
            // found by type.
            if (plugin.getFormat() != null) {
                this.pluginsByType.put(plugin.getFormat(), plugin);

                String[] exts = plugin.getFormat().getExtensions();
                if (exts != null) {
                    for (int i = 0; i < exts.length; i++) {
                        extensions.add(exts[i]);
                    }
                }
            }
        }
        // Appended after every plugin detector, so it is tried last.
        dets.add(new StepFormatDetector());

        this.detectors = dets.toArray(new FormatDetector[dets.size()]);
        this.loaders = lds.toArray(new FormatLoader[lds.size()]);
    }


    public final FileFormatHandler findPlugin(FileFormatType type) {
        // A null type is rejected; an unregistered type returns null.
        if (type == null)
            throw new java.lang.IllegalArgumentException("Argument type cannot be null");

        // One-element array used as the out parameter of tryGetValue.
        FileFormatHandler[] out_instance = new  FileFormatHandler[] { null };
        if (FileExtensions.tryGetValue(this.pluginsByType, type, out_instance))
            return out_instance[0];

        return null;
    }


    public static int nextId() {
        return idSequence.incrementAndGet();
    }

    // Detects the format from the file path and the leading content bytes
    public final FileFormat detectFormat(String filePath, byte[] probeContent) throws IOException {
        if (probeContent != null) {
            // The zip route needs non-null bytes with a zip header, a non-null path and an
            // existing file.
            boolean zip = ZipReader.isZipHeader(probeContent) && filePath != null;
            if (zip && Files.exists(Paths.get(filePath))) {
                try (FileStream fs = new FileStream(filePath, 1, 1)) {
                    // The loaders' answer is returned as is, even when null, so zip content here
                    // never falls through to the content detectors. The stream closes when the
                    // loaders finish.
                    return detectFormatFromReader(filePath, new ZipReader(fs));
                }
            }
        }
        FormatDetector[] dets = this.detectors;
        // An exception from a detector is swallowed and the next detector is tried. Null is
        // returned when none of them recognizes the content.
        for (FormatDetector detector : dets) {
            try {
                FileFormat probe_format = detector.detect(filePath, probeContent);
                if (probe_format == null)
                    continue;

                return probe_format;
            } catch (Exception tmpException) {
            }
        }
        return null;
    }


    public final FileFormat detectFormatFromStream(String filePath, Stream istream) throws IOException {
        // The stream is wrapped in an ImportContext, with its other arguments null, so the
        // context-based path can peek at it.
        ImportContext context = new ImportContext(null, istream, null);
        return detectFormatFromContext( filePath, context);
    }

    final FileFormat detectFormatFromContext(String filePath, ImportContext context) throws IOException
    {
        byte[] tmp_content = context.peekBytes();
        // Missing bytes become an empty array, so detectFormat never sees null from here and skips
        // its zip branch.
        if (tmp_content == null)
            tmp_content = new byte[0];

        if (ZipReader.isZipHeader(tmp_content))
        {
            return detectFormatFromReader(filePath, context.getBinaryReader());
        }
        else
        {
            return detectFormat(filePath, tmp_content);
        }
    }

    private FileFormat detectFormatFromReader(String filePath, ZipReader reader) throws IOException
    {
        for (int i = 0; i < this.loaders.length; i++)
        {
            FileFormat format;
            // The first loader that returns a non-null format wins.
            if ((format = this.loaders[i].load(filePath, reader)) != null)
                return format;
        }

        return null;
    }


    /**
     * Only the plugin's type matters: import is possible when that plugin implements
     * ImportSupport, and an unregistered type gives false.
     */
    public final boolean canImport(FileFormat format) {
        FileFormatType type = format.getFileFormatType();
        FileFormatHandler[] out_err = new FileFormatHandler[] { null };
        if (FileExtensions.tryGetValue(this.pluginsByType, type, out_err)) {
            FileFormatHandler plugin = out_err[0];
            return plugin instanceof ImportSupport;
        }
        return false;
    }


    /**
     * Same lookup as canImport, but true only when the plugin implements FormatProvider.
     */
    public final boolean canExport(FileFormat format) {
        FileFormatType type = format.getFileFormatType();
        FileFormatHandler[] out_err = new FileFormatHandler[] { null };
        if (FileExtensions.tryGetValue(this.pluginsByType, type, out_err)) {
            FileFormatHandler plugin = out_err[0];
            return plugin instanceof FormatProvider;
        }
        return false;
    }


    /**
     * Returns null for an unregistered type or for a plugin that is not a FormatProvider;
     * otherwise returns whatever createLoader gives for the format.
     */
    public final TextureExporter getExportInfo(FileFormat format) {
        TextureExporter retVal = null;
        FileFormatType type = format.getFileFormatType();
        FileFormatHandler[] out_err = new FileFormatHandler[] { null };
        FormatProvider exporter = null;
        if (FileExtensions.tryGetValue(this.pluginsByType, type, out_err)) {
            FileFormatHandler plugin = out_err[0];
            if ((exporter = plugin instanceof FormatProvider ? (FormatProvider) plugin : null) != null) {
                retVal = exporter.createLoader(format);
            }
        }
        return retVal;
    }


    /**
     * Turns a null from findImporter into an IllegalArgumentException that names the format.
     */
    public final Importer getImporter(FileFormat format) {
        Importer importer = findImporter(format);
        if (importer == null) {
            throw new IllegalArgumentException("Not supported importer type " + format);
        }
        return importer;
    }

    /**
     * Null when the type is unregistered, when the plugin lacks ImportSupport, or when the plugin
     * itself returns null, as SiemensJtPlugin does for major versions other than 8 and 9.
     */
    private Importer findImporter(FileFormat format) {
        Importer importer = null;
        FileFormatType type = format.getFileFormatType();
        FileFormatHandler[] out_err = new FileFormatHandler[] { null };
        ImportSupport importer_provider = null;
        if (FileExtensions.tryGetValue(this.pluginsByType, type, out_err)) {
            FileFormatHandler plugin = out_err[0];
            if ((importer_provider = plugin instanceof ImportSupport ? (ImportSupport) plugin : null) != null) {
                importer = importer_provider.getImporter(format);
            }
        }
        return importer;
    }


    public final SaveOptions createSaveOptions(FileFormat format) {
        FileFormatType type = format.getFileFormatType();
        SaveOptions retVal = null;

        FileFormatHandler[] out_err = new FileFormatHandler[] { null };
        FormatProvider loader_provider = null;
        if (FileExtensions.tryGetValue(this.pluginsByType, type, out_err)) {
            FileFormatHandler plugin = out_err[0];
            if ((loader_provider = plugin instanceof FormatProvider ? (FormatProvider) plugin : null) != null)
                retVal = loader_provider.createSaveOptions(format);
        }
        if (retVal == null)
            retVal = new SaveOptions(format);
        // Set after the fallback, so both plugin-made and default options carry the requested
        // format.
        retVal.fileFormat = format;
        return retVal;
    }


    public final LoadOptions createLoadOptions(FileFormat format) throws ImportException {
        FileFormatType type = format.getFileFormatType();
        LoadOptions retVal = null;

        FileFormatHandler[] out_err = new FileFormatHandler[] { null };
        ImportSupport importer_provider = null;
        if (FileExtensions.tryGetValue(this.pluginsByType, type, out_err)) {
            FileFormatHandler plugin = out_err[0];
            if ((importer_provider = plugin instanceof ImportSupport ? (ImportSupport) plugin : null) != null) {
                retVal = importer_provider.createLoadOptions(format);
            }
        }
        if (retVal == null)
            retVal = new LoadOptions(format);
        // As in createSaveOptions, the requested format is stamped on the result whichever way it
        // was made.
        retVal.fileFormat = format;
        return retVal;
    }
}
