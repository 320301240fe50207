/*
 * Saves a scene as a one-page PDF whose page carries a 3D annotation holding the scene as U3D.
 * writeScene first exports U3D bytes into memory, with settings taken from the PDF options, and
 * builds a 612 by 792 page. When the scene is not licensed it writes evaluation text on the page.
 * It then adds the annotation, turns the page into the document's content stream and writes the
 * document to the output stream.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class PdfExporter extends TextureExporter {

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions saveOptions) throws IOException {
        PdfSaveOptions options = IOConfig.resolve(PdfSaveOptions.pdfSaveOptionsFactory, saveOptions);
        byte[] u3d_bytes = exportU3dBytes(scene, options);
        Rect rect = new Rect(0, 0, 612, 792);
        PdfDocumentReader document = new PdfDocumentReader();
        PdfStreamBuilder pdf_writer = new PdfStreamBuilder(document);
        PdfPage page = new PdfPage(rect);
        if (!LicenseChecker.isLicensed(scene)) {
            // insert the watermark in the Pdf content
            FontResources font = new FontResources(PdfName.type1, PdfName.helvetica);
            // The font key is F plus the resource count plus one, e.g. F1 when the page has no
            // resources yet.
            PdfName fontName = new PdfName("F" + (page.resources.size() + 1));
            page.resources.put(fontName, font);
            PdfTextContentWriter text_content = new PdfTextContentWriter(page);
            String evaluationText = LicenseChecker.getEvaluationText(scene);
            int y_position = rect.getBottom() - 10;
            // Splitting on a single CR or LF means a CRLF pair leaves an empty line between, e.g.
            // "a\r\nb" gives "a", "" and "b".
            String[] lines = evaluationText.split("[\r\n]");
            for (int k = 0; k < lines.length; k++) {
                // Each line gets its own text block in 13-point type, 15 units below the previous
                // line.
                text_content.beginText();
                text_content.setFont(fontName, 13);
                text_content.setFillColor(new Vector3(0.91, 0.010, 0.100));
                text_content.showText(5, y_position, lines[k]);
                text_content.endText();
                y_position -= 15;
            }
        }
        // The annotation starts 50 units up and is 50 units shorter than the page, leaving that
        // strip outside it.
        Pdf3DAnnotation annotation = new Pdf3DAnnotation(new Rect(0,50, rect.getWidth(), rect.getHeight() - 50), u3d_bytes, options);
        page.annotations.add(annotation);
        pdf_writer.setStreamContents(pdf_writer.createStream(page));
        PdfWriter writer = new PdfWriter(stream);
        writer.writeDocument(document);
    }

    /**
     * The U3D export always turns on normals, texture coordinates and vertex diffuse and specular
     * colors, while texture embedding and coordinate flipping follow the PDF options.
     */
    private static byte[] exportU3dBytes(Scene scene, PdfSaveOptions options) throws IOException {
        try (final MemoryStream stream = new MemoryStream()) {
            U3dSaveOptions u3dSaveOptions = new U3dSaveOptions();
	        u3dSaveOptions.copyFrom(options);
	        u3dSaveOptions.fileFormat = FileFormat.UNIVERSAL3D;
	        u3dSaveOptions.setEmbedTextures(options.getEmbedTextures());
	        u3dSaveOptions.setExportNormals(true);
	        u3dSaveOptions.setExportTextureCoordinates(true);
	        u3dSaveOptions.setExportVertexDiffuse(true);
	        u3dSaveOptions.setExportVertexSpecular(true);
	        u3dSaveOptions.setFlipCoordinateSystem(options.getFlipCoordinateSystem());
	        scene.save(stream, u3dSaveOptions);
	        return stream.toArray();
        }
    }
}
