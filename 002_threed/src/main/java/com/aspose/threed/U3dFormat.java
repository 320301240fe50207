/*
 * Binds the UNIVERSAL3D file format type to its parts. onLoad adds its detector, and each other
 * method returns a new importer, exporter, load options or save options object on every call, for
 * any format passed in.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class U3dFormat extends FileFormatHandler implements FormatProvider, ImportSupport
{
    public U3dFormat()
	{
		super(FileFormatType.UNIVERSAL3D);
	}

	@Override
	public final void onLoad(ArrayList<FormatDetector> detectors)
	{
		detectors.add(new Universal3DFormatDetector());
	}

	@Override
	public final Importer getImporter(FileFormat format)
	{
		return new U3dImporter();
	}

	@Override
	public final TextureExporter createLoader(FileFormat format)
	{
		return new U3dExporter();
	}

	@Override
	public final SaveOptions createSaveOptions(FileFormat format)
	{
		return new U3dSaveOptions();
	}

	@Override
	public final LoadOptions createLoadOptions(FileFormat format)
	{
		return new U3dLoadOptions();
	}
}
