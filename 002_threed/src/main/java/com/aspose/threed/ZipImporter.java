/*
 * Imports a model stored as one entry of a zip archive. It uses the supplied ZipFileFormat, or
 * asks the ZipLoader to detect one from the context's archive, then loads that entry's bytes and
 * hands them to the registered importer of the inner format.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

final class ZipImporter implements Importer
{
	private ZipLoader detector;
	private ZipFileFormat zipFormat;

	public ZipImporter(ZipLoader detector, ZipFileFormat zipFormat)
	{
		this.detector = detector;
		this.zipFormat = zipFormat;
	}

	@Override
	public final void importInto(ImportContext context) throws Exception
	{
		ZipFileFormat zipFileFormat = this.zipFormat != null ? this.zipFormat : null;
		ZipReader zipReader;
		if (zipFileFormat == null && ((zipReader = context.getBinaryReader()) != null))
		{
			FileFormat fileFormat = this.detector.load(context.getOptions().getFileName(), zipReader);
			zipFileFormat = fileFormat instanceof ZipFileFormat ? (ZipFileFormat)fileFormat : null;
		}
		if (zipFileFormat == null)
			throw new ImportException(ErrorMessages.formatNotSupported());
		FileFormat innerFormat = zipFileFormat.innerFormat;
		String innerPath = zipFileFormat.getInnerPath();
		ArchiveEntry archiveEntry = ((zipReader = context.getBinaryReader())).findEntry(innerPath);
		if (archiveEntry == null)
			throw new ImportException(ErrorMessages.formatNotSupported());
		// The entry's directory becomes the root of the ArchiveFileSystem, so files the inner
		// importer requests by relative path are looked up next to the entry in the same archive.
		String rootPath = PathUtils.getDirectoryName(innerPath);


			try (MemoryStream memoryStream = new MemoryStream(archiveEntry.getContent()))
			{
				LoadOptions loadOpts;
				(loadOpts = innerFormat.createLoadOptions()).copyFrom(context.getOptions());
				loadOpts.setFileSystem(new ArchiveFileSystem(zipReader, rootPath));
				FormatRegistry.getInstance().getImporter(innerFormat).importInto(new ImportContext(context.getScene(), memoryStream, loadOpts));
			}

	}
}
