/*
 * Imports a 3D scene embedded in a PDF: it extracts candidate streams using the configured
 * password and opens the first one whose format can be detected.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

final class PdfSceneLoader implements Importer {

	/**
	 * @param context Additional parameters in this context
	 */
	@Override
	public final void importInto(ImportContext context) throws IOException {
		boolean detected = false;
		boolean unsupported = false;
		PdfLoadOptions options = IOConfig.resolve(PdfLoadOptions.pdfLoadOptionsFactory, context.getOptions());
		for (byte[] stream : FileFormat.PDF.extract(context.getStream(), options.getPassword())) {
			// An exception from one stream is swallowed and the next stream is tried.
			try {
				try (MemoryStream ms = new MemoryStream(stream)) {
					FileFormat format;
					if ((format = FileFormat.detect(ms, null)) != null) {
						LoadOptions loadOptions = format.createLoadOptions();
						loadOptions.copyFrom(context.getOptions());
						loadOptions.fileFormat = format;
						// Detection has read from ms, so it is rewound before the scene opens it.
						ms.seek(0L, 0);
						context.getScene().open(ms, loadOptions);
						detected = true;
								break;
					} else {
						unsupported = true;
					}
				}
			} catch (Exception ex) {
				continue;
			}
		}
		// unsupported separates streams that were found but not recognised from no usable stream
		// at all; a stream that threw counts as neither.
		if (!detected) {
			if (unsupported) {
				throw new ImportException("3D scene found but it's not supported by Aspose.3D");
			} else {
				throw new ImportException("No available 3D scene found in the PDF file");
			}
		}
	}
}
