/*
 * Describes a format nested in a zip archive: the entry at innerPath holds data in innerFormat,
 * whose content type this format reports. toString renders it as Zip<inner>.
 */
package com.aspose.threed;

final class ZipFileFormat extends FileFormat
{
	public FileFormat innerFormat;

	public final String getInnerPath()
	{
		return this.innerPath;
	}

	private String innerPath;

	public ZipFileFormat(FileFormat innerFormat, String innerPath)
	{
		super(FileFormatType.ZIP, innerFormat.getContentType());
		this.innerFormat = innerFormat;
		this.innerPath = innerPath;
	}

	@Override
	public final String toString()
	{
		return new StringBuilder("Zip<").append(this.innerFormat.toString()).append(">").toString();
	}
}
