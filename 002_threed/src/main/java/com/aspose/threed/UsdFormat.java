/*
 * Handles USD formats. It registers itself as a detector and as a loader, maps USD, USDA and USDZ
 * to their importers and writers, and recognises files by header bytes, then by extension, or by
 * the first entry of a zip archive. Any format it does not know yields null.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class UsdFormat extends FileFormatHandler implements FormatProvider, FormatLoader, FormatDetector, ImportSupport
{
    public UsdFormat()
    {
        super(FileFormatType.USD);
    }

    @Override
    public final Importer getImporter(FileFormat format)
    {
        if (format == FileFormat.USDA)
            return new UsdaReader();
        if (format == FileFormat.USD)
            return new UsdcLoader();
        if (format == FileFormat.USDZ)
            return new UsdzImporter();
        return null;
    }

    @Override
    public final TextureExporter createLoader(FileFormat format)
    {
        // USD and USDA share one writer type, while getImporter gives them separate readers.
        if (format == FileFormat.USD)
            return new UsdSceneWriter();
        if (format == FileFormat.USDA)
            return new UsdSceneWriter();
        if (format == FileFormat.USDZ)
            return new UsdzExporter();
        return null;
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors)
    {
        detectors.add(this);
    }

    @Override
    public final void onSave(ArrayList<FormatLoader> savers)
    {
        savers.add(this);
    }

    private String binaryMagic = "PXR-USDC";
    private String asciiMagic = "#usda 1.0";

    @Override
    public final FileFormat detect(String fileName, byte[] bufHeader)
    {
        // Header bytes take precedence over the name, with the binary magic tried first; the
        // buffer must be strictly longer than the magic, so a buffer of exactly its length falls
        // through to the extension check.
        if (bufHeader != null && bufHeader.length > this.binaryMagic.length() && ValueHelpers
                .compareBytes(bufHeader, this.binaryMagic, this.binaryMagic.length()) == 0)
            return FileFormat.USD;
        if (bufHeader != null && bufHeader.length > this.asciiMagic.length() && ValueHelpers
                .compareBytes(bufHeader, this.asciiMagic, this.asciiMagic.length()) == 0)
            return FileFormat.USDA;
        if (fileName != null)
        {
            String ext = FileExtensions.getExtension(fileName);
            // Both .usdc and .usd map to the binary format.
            if (".usdc".equals(ext) || ".usd".equals(ext))
                return FileFormat.USD;
            if (".usda".equals(ext))
                return FileFormat.USDA;
        }
        return null;
    }

    @Override
    public final FileFormat load(String fileName, ZipReader zipStream)
    {
        // Only the first archive entry is checked: an empty archive, or one whose first entry does
        // not end in .usdc, is not treated as USDZ.
        if (zipStream.getEntries().isEmpty())
            return null;
        ArchiveEntry entry = zipStream.getEntries().get(0);
        String entryExt = FileExtensions.getExtension(entry.getName());
        if (entryExt.compareTo(".usdc") == 0)
            return FileFormat.USDZ;
        return null;
    }
}
