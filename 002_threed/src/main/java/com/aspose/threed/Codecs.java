/*
 * Wraps every scene import and export in shared checks. Guards.load validates the options,
 * advances an import counter and compares it with the registry, records size and time statistics,
 * clears the scene and runs the importer registered for the chosen format. Guards.save does the
 * same on the export side, using the exporter found for the format. Both use
 * scene.raiseTrialExceptions[0] as a flag: it is cleared just before the codec runs and checked by
 * raiseTrialIfNeeded afterwards. Codec failures are converted to ImportException or
 * ExportException, and once the codec has run the options' file system is closed whether it
 * succeeded or not.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * Static helpers shared by the codecs.
 */
final class Codecs {
    private Codecs() {
    }

/**
 * The guards every load and save goes through: the licence and evaluation counters, the trial
 * limits, cancellation, and the wrapping of failures in ImportException / ExportException.
 */
static final class Guards {
    static void load(ImportContext context, Cancellation token) throws ImportException {
        try {
            if (context.getOptions() == null)
                throw new IllegalArgumentException("Argument options cannot be null");
            int license = SceneBuilder.resolveLicenseValue(context.getScene(), context.getOptions());
            ImportException importException = null;
            // The token is stored on the options, which travel in the context into the importer.
            context.getOptions().cancellationToken = token;
            Object permission = LicenseChecker.trackLoader(license, context.getStream());
            try {
                // Advance the encoded import counter and compare it with the registry
                int[] counters = (int[]) CallCounters.values;
                // The counter is held encoded. It is decoded with an XOR and a two-bit right
                // shift, incremented, and then re-encoded by reversing those steps. A mismatch
                // with loaderCount only records a pending exception, unless permission is true.
                int count = (counters[1] ^ 0x4ac0dd3) >> 2;
                counters[1] = count + 1 << 2 ^ 0x4ac0dd3;
                if (count + 1 != FormatRegistry.getInstance().loaderCount && !(Boolean) permission)
                    importException = new ImportException(StringTable.getImportLimitMessage());
            } catch (Exception e) {
                importException = new ImportException(e.getMessage());
            }
            // The size is in units of 1048576 bytes, and the estimate is ceil(size / 20) + 1. For
            // example, a 30-unit stream gives ceil(1.5) + 1 = 3.
            double lengthOs = context.getStream().getLength() / 1048576.0;
            int estimateTime = (int) Math.ceil((lengthOs / 20.0)) + 1;
            ProcessingStats stats = ProcessingStats.getInstance();
            stats.setFileSize(lengthOs);
            stats.setEstimatedTime(estimateTime);
            // The scene is cleared before importing, so the loaded content replaces what was
            // there.
            context.getScene().clear();
            context.getScene();
            // The pending exception is raised here, before the importer runs. If suppression is
            // on, its message is printed instead and the import continues.
            handleTrialException(importException);
            try {
                Importer importer = FormatRegistry.getInstance().getImporter(context.getOptions().fileFormat);
                // The flag is reset so that raiseTrialIfNeeded only sees what this import sets.
                context.getScene().raiseTrialExceptions[0] = null;
                importer.importInto(context);
                // The file name is recorded only when the importer returns normally.
                context.getScene().fileName = context.getOptions().getFileName();
            } catch (CancellationException e) {
                throw new ImportException(e.getMessage(), e);
            } catch (ImportException e) {
                throw e;
            } catch (Exception e) {
                // Any other failure is reported with a generic message, followed by the file name
                // when one is given.
                String errorMessage = StringTable.getImportFailedMessage();
                if (context.getOptions().getFileName() != null && context.getOptions().getFileName().length() != 0) {
                    errorMessage += " " + context.getOptions().getFileName();
                }
                throw new ImportException(errorMessage, e);
            } finally {
                // The finally block closes the file system after the importer has run, whether it
                // succeeded or not.
                FileSystem fileSystem = context.getOptions().getFileSystem();
                if (fileSystem != null) {
                    fileSystem.close();
                }
            }
            Scene scene = context.getScene();
            context.getOptions();
            raiseTrialIfNeeded(scene);
        } catch (ImportException e) {
            throw e;
        } catch (IOException e) {
            // IOExceptions from outside the importer, such as reading the stream length, are
            // wrapped here.
            throw new ImportException(e);
        }
    }

    static void save(Scene scene, Stream stream, SaveOptions options, Cancellation token)
            throws IOException {

        if (options == null)
            throw new IllegalArgumentException("Argument options cannot be null");
        int license = SceneBuilder.resolveLicenseValue(scene, options);
        ExportException exportException = null;
        options.cancellationToken = token;
        try {
            Object permission = LicenseChecker.trackDetector(license, stream);
            // Advance the encoded export counter and compare it with the registry
            int[] counters = (int[]) CallCounters.values;
            // This mirrors the import counter, using slot 2, a different XOR value and the
            // registry's detectorCount.
            int count = (counters[2] ^ 0xfeacd03) >> 2;
            counters[2] = count + 1 << 2 ^ 0xfeacd03;
            if (count + 1 != FormatRegistry.getInstance().detectorCount && !(Boolean) permission)
                exportException = new ExportException(StringTable.getExportLimitMessage());
        } catch (Exception e) {
            exportException = new ExportException(e.getMessage());
        }

        try {
            FormatRegistry formatRegistry = FormatRegistry.getInstance();
            FileFormat fileFormat = options.fileFormat;
            TextureExporter textureExporter = formatRegistry.getExportInfo(fileFormat);
            // An unsupported format throws IllegalArgumentException, which the catch below turns
            // into an ExportException with the same message.
            if (textureExporter == null) {
                throw new IllegalArgumentException("Not supported exporter type " + fileFormat);
            }
            // Pending exceptions are raised only after the format check, so an unsupported format
            // is reported first.
            handleTrialException(exportException);
            // The stream is wrapped so its length can be read after export. The statistics
            // therefore reflect the written output size, not the input size.
            StreamWrapper os = new StreamWrapper(stream);
            scene.raiseTrialExceptions[0] = null;
            textureExporter.export(scene, os, options);
            double lengthOs = os.getLength() / 1048576.0;
            int estimateTime = (int) Math.ceil((lengthOs / 20.0)) + 1;
            ProcessingStats stats = ProcessingStats.getInstance();
            stats.setFileSize(lengthOs);
            stats.setEstimatedTime(estimateTime);
        } catch (CancellationException e) {
            throw new ExportException(e.getMessage(), e);
        } catch (IllegalArgumentException toExport) {
            throw new ExportException(toExport.getMessage());
        } catch (TrialException toExport) {
            throw new TrialException(toExport.getMessage());
        } catch (ExportException toExport) {
            throw toExport;
        } catch (Exception e) {
            throw new ExportException(e.getMessage());
        } finally {
            FileSystem fileSystem = options.getFileSystem();
            if (fileSystem != null) {
                fileSystem.close();
            }

        }
        // This is reached only after a successful export.
        raiseTrialIfNeeded(scene);
    }

    /**
     * Throws TrialException when the codec set the flag and suppression is off. The flag is
     * cleared in every case, so the next operation starts clean.
     */
    private static void raiseTrialIfNeeded(Scene scene) {
        boolean trialException = (scene.raiseTrialExceptions[0] != null);
        scene.raiseTrialExceptions[0] = null;
        if (trialException && !TrialException.getSuppressTrialException()) {
            String message = StringTable.getTrialMessage();
            if (!TrialException.getSuppressTrialException()) {
                throw new TrialException(message);
            }
            System.out.println("Aspose.3D: " + message);
        }
    }

    /**
     * A null argument means nothing is pending. Otherwise the message is either thrown as a
     * TrialException or printed, depending on suppression.
     */
    private static void handleTrialException(Exception ex) {
        if (ex == null) {
            return;
        }
        if (!TrialException.getSuppressTrialException()) {
            throw new TrialException(ex.getMessage());
        } else {
            System.out.println("Aspose.3D: " + ex.getMessage());
        }
    }
}
}
