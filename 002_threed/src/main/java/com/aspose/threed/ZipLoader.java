/*
 * Finds the first zip entry that a registered format recognises and imports it through
 * ZipImporter. load walks the entries in archive order and skips those with empty names, over 200
 * MiB or with an unregistered extension. It runs format detection on the rest and returns a
 * ZipFileFormat that pairs the detected format with the entry name, or null when nothing matches.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

final class ZipLoader extends FileFormatHandler implements FormatLoader, ImportSupport {
    public ZipLoader() {
        super(FileFormatType.ZIP);
    }

    @Override
    public final void onSave(ArrayList<FormatLoader> formats) {
        formats.add(this);
    }

    @Override
    public final FileFormat load(String path, ZipReader reader) throws IOException {
        HashSet<String> extensions = FormatRegistry.getInstance().extensions;
        for (ArchiveEntry entry : reader.getEntries()) {
            if (entry.getName() == null || entry.getName().length() == 0)
                continue;
            // 200 * 1024 * 1024 = 209,715,200 bytes, and larger entries are passed over before
            // their content is read.
            if (entry.getSize() > 200 * 1024 * 1024)
                continue;
            String ext = FileExtensions.getExtension(entry.getName()).toLowerCase();
            if (!extensions.contains(ext))
                continue;
            byte[] data = entry.getContent();
            FileFormat format = FormatRegistry.getInstance().detectFormat(entry.getName(), data);
            if (format == null)
                continue;
            entry.setContent(data);
            return new ZipFileFormat(format, entry.getName());
        }
        return null;
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        if (format instanceof ZipFileFormat) {
            ZipFileFormat zipFormat = (ZipFileFormat) format;
            return new ZipImporter(this, zipFormat);
        }
        // A format not produced by load still gets an importer, built with a null zip format.
        return new ZipImporter(this, null);
    }
}
