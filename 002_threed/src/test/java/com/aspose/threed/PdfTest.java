package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/** PDF: 3D annotations written by the PDF writer are found again by the PDF reader. */
class PdfTest {
    /** A page with a 3D annotation holding "U3D model", written by this writer, then protected by qpdf with user password "pw" (RC4 128, AES 128, object streams). */
    private static final String RC4_PDF = "JVBERi0xLjcKJb/3ov4KMSAwIG9iago8PCAvUGFnZXMgMyAwIFIgL1R5cGUgL0NhdGFsb2cgPj4KZW5kb2JqCjIgMCBvYmoKPDwgL1R5cGUgL09ialN0bSAvTGVuZ3RoIDMzMCAvRmlsdGVyIC9GbGF0ZURlY29kZSAvTiA1IC9GaXJzdCAyNyA+PgpzdHJlYW0KOA1fA63186O63vHE2PEgJ8QWf0r8PeJfZq+0l7ubuXIq0SSCHxKyyJzmZ4+NpUjWUXIgMztupVkv910GRJxKp05AXIbYdEWbNvUcMBPs7FRXdTLj1JcARihGsIjvcFH+Vk7lZ8oU5mlB0PZA2ErCEMAu8K3J0u4TOMJBfQjfUvKnssTF2yMYA7LNqZCDuUkt9aUVEDYPlSUe/QKKJdaVUaCmKF8QLGzLaUkW43+ctNowwdLMBMTB60uX1V+TVZPrGLlWWfiLjIPqcsFnJ9U1fy0AEo3kFPQOV6nRkGNXhKfYmb4G5hqAtzTQcs1CrhG4/pC540gb7cl9lzeN7K/BU95pYjX1yd9QLDOstFJr3QJe6hECys2zKT2s6ha51/U0RsmUxYmeXQKJC4LbUEw0iKmEl8oEB5qbVNzqIyCKMT830f6UohH1ByR0ZW5kc3RyZWFtCmVuZG9iago4IDAgb2JqCjw8IC9GaWx0ZXIgL0ZsYXRlRGVjb2RlIC9TdWJ0eXBlIC9VM0QgL1R5cGUgLzNEIC9WQSBbIF0gL0xlbmd0aCAxNyA+PgpzdHJlYW0K58OtvPt7+ck9T1jufv5DmPFlbmRzdHJlYW0KZW5kb2JqCjkgMCBvYmoKPDwgL0ZpbHRlciAvU3RhbmRhcmQgL0xlbmd0aCAxMjggL08gPDBlYTdjZTkyZWUxODAzYTMyMzdhYmExOTZiNzM3ZmI4ZDUxMmYxMDJlODI4MDNhOWE4MDg2NDM0MTc4N2FiZGM+IC9QIC00IC9SIDMgL1UgPDE2NmM5YTEzOWQxZDFmYzVjMWY1OTZlZTlkOGRhMTUxMDEyMjQ1NmE5MWJhZTUxMzQyNzNhNmRiMTM0Yzg3YzQ+IC9WIDIgPj4KZW5kb2JqCjEwIDAgb2JqCjw8IC9UeXBlIC9YUmVmIC9MZW5ndGggNDIgL0ZpbHRlciAvRmxhdGVEZWNvZGUgL0RlY29kZVBhcm1zIDw8IC9Db2x1bW5zIDQgL1ByZWRpY3RvciAxMiA+PiAvVyBbIDEgMiAxIF0gL1Jvb3QgMSAwIFIgL1NpemUgMTEgL0lEIFs8YWFkYzE1YjY4YWY1NmRiZTlhZWZjMThhY2Y2NzIwZTc+PGFhZGMxNWI2OGFmNTZkYmU5YWVmYzE4YWNmNjcyMGU3Pl0gL0VuY3J5cHQgOSAwIFIgPj4Kc3RyZWFtCnicY2IAAiZGBn4GJgYGQxDrEIjFwIhO/Gd884eJgbEcKMt4ngEAUyMFTwplbmRzdHJlYW0KZW5kb2JqCnN0YXJ0eHJlZgo4MjAKJSVFT0YK";
    private static final String AES_PDF = "JVBERi0xLjcKJb/3ov4KMSAwIG9iago8PCAvUGFnZXMgMyAwIFIgL1R5cGUgL0NhdGFsb2cgPj4KZW5kb2JqCjIgMCBvYmoKPDwgL1R5cGUgL09ialN0bSAvTGVuZ3RoIDM1MiAvRmlsdGVyIC9GbGF0ZURlY29kZSAvTiA1IC9GaXJzdCAyNyA+PgpzdHJlYW0K7ENjHqxdlRhMhpVYQnUEdEUbreFne+KjrziNpMM6fDw8dANXXjWN+tnazYTXRWlBYOZ27BtN2TaAJYxTkdsUXVrBoKVeG4eYUqqtAyqtXGrwD10IMUCHTlbH1PtTc5pI5YQe0IsxzyyTBaaV57sTme5a/h0TLN5/rKSNRciSzh2vFcRVZJFed7hXPnE92CxqPguO8uTppAJT5MHJXkQhbmcAGGG6SqRIZn/d6YO93P5dn2K8BWOQjT88vnsk4N76hdeS54J3w8wRnNPTK6VwgWGx7L6Xs6oYQc0s54UOFo/Qd+BrNcswbBv8QKzF0Mgb78kkGN1F73peaCGCETv/eyo/VYWWIe1KU7QFJZRjFYHphAFt4NVlDQG+5eIcxtHX5eLtL+dHLE9pgXbKA472gbZo+vPWoiPcuOiyn1CBKB+LEPiL6FOtYnm6asRzA4U753mFvJG+DdTHkuKBvTU6CmVuZHN0cmVhbQplbmRvYmoKOCAwIG9iago8PCAvRmlsdGVyIC9GbGF0ZURlY29kZSAvU3VidHlwZSAvVTNEIC9UeXBlIC8zRCAvVkEgWyBdIC9MZW5ndGggNDggPj4Kc3RyZWFtCvaYNb3vw1w+AOc4U85ECT8DF97AHlsxX2iqJ990SUFLNsp2rI7rdo2JB4mDliEeBWVuZHN0cmVhbQplbmRvYmoKOSAwIG9iago8PCAvQ0YgPDwgL1N0ZENGIDw8IC9BdXRoRXZlbnQgL0RvY09wZW4gL0NGTSAvQUVTVjIgL0xlbmd0aCAxNiA+PiA+PiAvRmlsdGVyIC9TdGFuZGFyZCAvTGVuZ3RoIDEyOCAvTyA8MGVhN2NlOTJlZTE4MDNhMzIzN2FiYTE5NmI3MzdmYjhkNTEyZjEwMmU4MjgwM2E5YTgwODY0MzQxNzg3YWJkYz4gL1AgLTQgL1IgNCAvU3RtRiAvU3RkQ0YgL1N0ckYgL1N0ZENGIC9VIDxlM2Q2YTBiY2VhMDA0YWFmNzkwYmNlOTFjNjczYmVjOTAxMjI0NTZhOTFiYWU1MTM0MjczYTZkYjEzNGM4N2M0PiAvViA0ID4+CmVuZG9iagoxMCAwIG9iago8PCAvVHlwZSAvWFJlZiAvTGVuZ3RoIDQxIC9GaWx0ZXIgL0ZsYXRlRGVjb2RlIC9EZWNvZGVQYXJtcyA8PCAvQ29sdW1ucyA0IC9QcmVkaWN0b3IgMTIgPj4gL1cgWyAxIDIgMSBdIC9Sb290IDEgMCBSIC9TaXplIDExIC9JRCBbPDY1YzNkNzI5ZTYwZjZlN2IyOTQ2ZTBlOWNlNzUxNTNmPjw2NWMzZDcyOWU2MGY2ZTdiMjk0NmUwZTljZTc1MTUzZj5dIC9FbmNyeXB0IDkgMCBSID4+CnN0cmVhbQp4nGNiAAImRgZ+BiYGBkMQ6xCIxcCITvxnYvoDZE0DyjJqMwAAR8ED4AplbmRzdHJlYW0KZW5kb2JqCnN0YXJ0eHJlZgo5NjUKJSVFT0YK";

    /** A one-page PDF, with a 3D annotation holding the model bytes unless they are null. */
    private static byte[] pdfWith3D(byte[] model) throws Exception {
        PdfDocumentReader document = new PdfDocumentReader();
        PdfStreamBuilder builder = new PdfStreamBuilder(document);
        PdfPage page = new PdfPage(new Rect(0, 0, 612, 792));
        if (model != null)
            page.annotations.add(new Pdf3DAnnotation(new Rect(0, 50, 612, 742), model, new PdfSaveOptions()));
        builder.setStreamContents(builder.createStream(page));
        try (MemoryStream ms = new MemoryStream()) {
            new PdfWriter(ms).writeDocument(document);
            return ms.toArray();
        }
    }

    @Test
    void sceneSavedAsPdfOpensAgain() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh());
        MemoryStream ms = new MemoryStream();
        scene.save(ms, new PdfSaveOptions());
        byte[] pdf = ms.toArray();
        assertEquals(FileFormat.PDF, FileFormat.detect(new MemoryStream(pdf), null));
        Scene back = new Scene();
        back.open(new MemoryStream(pdf), new PdfLoadOptions());
        Mesh mesh = null;
        for (Node n : back.getRootNode().getChildNodes())
            if (n.getEntity() instanceof Mesh)
                mesh = (Mesh) n.getEntity();
        assertNotNull(mesh);
        double maxX = -1e9;
        for (Vector4 v : mesh.getControlPoints())
            maxX = Math.max(maxX, v.x);
        assertEquals(1, maxX, 1e-4);
        assertEquals(12, mesh.getPolygonCount());
    }

    @Test
    void writtenAnnotationStreamIsExtractedAgain() throws Exception {
        byte[] model = new byte[3000];
        for (int i = 0; i < model.length; i++)
            model[i] = (byte) (i * 7 % 251);
        List<byte[]> streams = FileFormat.PDF.extract(new MemoryStream(pdfWith3D(model)), null);
        assertEquals(1, streams.size());
        assertArrayEquals(model, streams.get(0));
    }

    @Test
    void protectedPdfOpensWithItsPasswordOnly() throws Exception {
        for (String file : new String[] {RC4_PDF, AES_PDF}) {
            byte[] pdf = Base64.getDecoder().decode(file);
            List<byte[]> streams = FileFormat.PDF.extract(new MemoryStream(pdf), "pw".getBytes(StandardCharsets.US_ASCII));
            assertEquals("U3D model", new String(streams.get(0), StandardCharsets.US_ASCII));
            assertThrows(ImportException.class, () -> FileFormat.PDF.extract(new MemoryStream(pdf), "bad".getBytes(StandardCharsets.US_ASCII)));
        }
    }

    @Test
    void nonPdfAndPdfWithout3DEndInImportException() throws Exception {
        assertThrows(ImportException.class, () -> FileFormat.PDF.extract(new MemoryStream("not a pdf file at all".getBytes(StandardCharsets.US_ASCII)), null));
        ImportContext context = new ImportContext(new Scene(), new MemoryStream(pdfWith3D(null)), new PdfLoadOptions());
        assertThrows(ImportException.class, () -> new PdfSceneLoader().importInto(context));
    }
}
