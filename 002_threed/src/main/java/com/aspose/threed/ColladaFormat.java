package com.aspose.threed;

import java.util.ArrayList;

/**
 * Handle Collada format.
 */
final class ColladaFormat extends FileFormatHandler implements FormatProvider, ImportSupport {
	/**
	 * Initializes a new instance of the {@link ColladaFormat} class.
	 */
	public ColladaFormat() {
		// Registers this handler under the COLLADA format type.
		super(FileFormatType.COLLADA);
	}

	/**
	 * Initialize detectors.
	 *
	 * @param formatDetectors The detectors
	 */
	@Override
	public final void onLoad(ArrayList<FormatDetector> formatDetectors) {
		// COLLADA detection is delegated to a ColladaFormatDetector added to the shared detector
		// list.
		formatDetectors.add(new ColladaFormatDetector());
	}

	/**
	 * Create an {@link Importer} instance.
	 *
	 * @param format The file format.
	 * @return A new {@link Importer} instance.
	 */
	@Override
	public final Importer getImporter(FileFormat format) {
		// A new importer is returned on every call; the format argument is not consulted.
		return new ColladaImporter();
	}

	/**
	 * Create an {@link TextureExporter} instance.
	 *
	 * @param format The file format.
	 * @return A new {@link TextureExporter} instance.
	 */
	@Override
	public final TextureExporter createLoader(FileFormat format) {
		return new ColladaExporter();
	}
}
