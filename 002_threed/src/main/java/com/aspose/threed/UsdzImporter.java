/*
 * Imports a USDZ archive from the first entry whose extension is .usdc, .usd or .usda. That entry
 * is decoded with the binary or text USD importer. The importer gets a file system over the same
 * archive, so it can open the archive's other entries.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

final class UsdzImporter implements Importer {
    @Override
    public final void importInto(ImportContext context) throws Exception {
        ZipReader reader = context.getBinaryReader();
        // find the first available & supported usd
        Importer importer = null;
        ArchiveEntry entry = null;
        {
            for (ArchiveEntry ent : reader.getEntries()) {
                String ext = PathUtils.getExtension(ent.getName());
                // .usd is treated as binary and goes to UsdcLoader, like .usdc.
                if (ext.compareTo(".usdc") == 0 || ext.compareTo(".usd") == 0) {
                    entry = ent;
                    importer = new UsdcLoader();
                    break;
                }
                if (ext.compareTo(".usda") == 0) {
                    entry = ent;
                    importer = new UsdaReader();
                    break;
                }
            }
        }
        // An archive with no supported entry is reported as an unsupported format.
        if (entry == null || importer == null) throw new ImportException(ErrorMessages.unsupportedFormat());
        // now we have a valid entry
        try(MemoryStream entryReader = new MemoryStream(entry.getContent())){
            UsdLoadOptionsBase options = new UsdLoadOptionsBase(FileFormat.USD);
            // Options are copied from the caller and then switched to the archive's file system
            // and lenient mode for this inner import.
            options.copyFrom(context.getOptions());
            ArchiveFileSystem fs = new ArchiveFileSystem(reader);
            options.setFileSystem(fs);
            options.lenient = true;
            importer.importInto(new ImportContext(context.getScene(), entryReader, options));
        }
    }
}
