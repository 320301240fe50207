/*
 * Checks the PDF path in both directions: scenes saved as PDF open again, and
 * FileFormat.PDF.extract returns the bytes of 3D annotation streams. Test files come from the
 * library's own writer via pdfWith3D, from hand-built byte layouts, and from two embedded
 * protected files. The hand-built layouts are an incremental update over object and
 * cross-reference streams, and a revision 5 encrypted file whose keys are derived here with
 * SHA-256 and AES. Lower-level checks drive PdfParser and PdfWriter.escapeString directly, and the
 * error cases expect ImportException.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** PDF: 3D annotations written by the PDF writer are found again by the PDF reader. */
class PdfTest {
    /** A page with a 3D annotation holding "U3D model", written by this writer, then protected by qpdf with user password "pw" (RC4 128, AES 128, object streams). */
    private static final String RC4_PDF = "JVBERi0xLjcKJb/3ov4KMSAwIG9iago8PCAvUGFnZXMgMyAwIFIgL1R5cGUgL0NhdGFsb2cgPj4KZW5kb2JqCjIgMCBvYmoKPDwgL1R5cGUgL09ialN0bSAvTGVuZ3RoIDMzMCAvRmlsdGVyIC9GbGF0ZURlY29kZSAvTiA1IC9GaXJzdCAyNyA+PgpzdHJlYW0KOA1fA63186O63vHE2PEgJ8QWf0r8PeJfZq+0l7ubuXIq0SSCHxKyyJzmZ4+NpUjWUXIgMztupVkv910GRJxKp05AXIbYdEWbNvUcMBPs7FRXdTLj1JcARihGsIjvcFH+Vk7lZ8oU5mlB0PZA2ErCEMAu8K3J0u4TOMJBfQjfUvKnssTF2yMYA7LNqZCDuUkt9aUVEDYPlSUe/QKKJdaVUaCmKF8QLGzLaUkW43+ctNowwdLMBMTB60uX1V+TVZPrGLlWWfiLjIPqcsFnJ9U1fy0AEo3kFPQOV6nRkGNXhKfYmb4G5hqAtzTQcs1CrhG4/pC540gb7cl9lzeN7K/BU95pYjX1yd9QLDOstFJr3QJe6hECys2zKT2s6ha51/U0RsmUxYmeXQKJC4LbUEw0iKmEl8oEB5qbVNzqIyCKMT830f6UohH1ByR0ZW5kc3RyZWFtCmVuZG9iago4IDAgb2JqCjw8IC9GaWx0ZXIgL0ZsYXRlRGVjb2RlIC9TdWJ0eXBlIC9VM0QgL1R5cGUgLzNEIC9WQSBbIF0gL0xlbmd0aCAxNyA+PgpzdHJlYW0K58OtvPt7+ck9T1jufv5DmPFlbmRzdHJlYW0KZW5kb2JqCjkgMCBvYmoKPDwgL0ZpbHRlciAvU3RhbmRhcmQgL0xlbmd0aCAxMjggL08gPDBlYTdjZTkyZWUxODAzYTMyMzdhYmExOTZiNzM3ZmI4ZDUxMmYxMDJlODI4MDNhOWE4MDg2NDM0MTc4N2FiZGM+IC9QIC00IC9SIDMgL1UgPDE2NmM5YTEzOWQxZDFmYzVjMWY1OTZlZTlkOGRhMTUxMDEyMjQ1NmE5MWJhZTUxMzQyNzNhNmRiMTM0Yzg3YzQ+IC9WIDIgPj4KZW5kb2JqCjEwIDAgb2JqCjw8IC9UeXBlIC9YUmVmIC9MZW5ndGggNDIgL0ZpbHRlciAvRmxhdGVEZWNvZGUgL0RlY29kZVBhcm1zIDw8IC9Db2x1bW5zIDQgL1ByZWRpY3RvciAxMiA+PiAvVyBbIDEgMiAxIF0gL1Jvb3QgMSAwIFIgL1NpemUgMTEgL0lEIFs8YWFkYzE1YjY4YWY1NmRiZTlhZWZjMThhY2Y2NzIwZTc+PGFhZGMxNWI2OGFmNTZkYmU5YWVmYzE4YWNmNjcyMGU3Pl0gL0VuY3J5cHQgOSAwIFIgPj4Kc3RyZWFtCnicY2IAAiZGBn4GJgYGQxDrEIjFwIhO/Gd884eJgbEcKMt4ngEAUyMFTwplbmRzdHJlYW0KZW5kb2JqCnN0YXJ0eHJlZgo4MjAKJSVFT0YK";
    /**
     * Base64 text of the AES-protected counterpart to the file above; the test decodes it and
     * expects "pw" to open it and "bad" to fail.
     */
    private static final String AES_PDF = "JVBERi0xLjcKJb/3ov4KMSAwIG9iago8PCAvUGFnZXMgMyAwIFIgL1R5cGUgL0NhdGFsb2cgPj4KZW5kb2JqCjIgMCBvYmoKPDwgL1R5cGUgL09ialN0bSAvTGVuZ3RoIDM1MiAvRmlsdGVyIC9GbGF0ZURlY29kZSAvTiA1IC9GaXJzdCAyNyA+PgpzdHJlYW0K7ENjHqxdlRhMhpVYQnUEdEUbreFne+KjrziNpMM6fDw8dANXXjWN+tnazYTXRWlBYOZ27BtN2TaAJYxTkdsUXVrBoKVeG4eYUqqtAyqtXGrwD10IMUCHTlbH1PtTc5pI5YQe0IsxzyyTBaaV57sTme5a/h0TLN5/rKSNRciSzh2vFcRVZJFed7hXPnE92CxqPguO8uTppAJT5MHJXkQhbmcAGGG6SqRIZn/d6YO93P5dn2K8BWOQjT88vnsk4N76hdeS54J3w8wRnNPTK6VwgWGx7L6Xs6oYQc0s54UOFo/Qd+BrNcswbBv8QKzF0Mgb78kkGN1F73peaCGCETv/eyo/VYWWIe1KU7QFJZRjFYHphAFt4NVlDQG+5eIcxtHX5eLtL+dHLE9pgXbKA472gbZo+vPWoiPcuOiyn1CBKB+LEPiL6FOtYnm6asRzA4U753mFvJG+DdTHkuKBvTU6CmVuZHN0cmVhbQplbmRvYmoKOCAwIG9iago8PCAvRmlsdGVyIC9GbGF0ZURlY29kZSAvU3VidHlwZSAvVTNEIC9UeXBlIC8zRCAvVkEgWyBdIC9MZW5ndGggNDggPj4Kc3RyZWFtCvaYNb3vw1w+AOc4U85ECT8DF97AHlsxX2iqJ990SUFLNsp2rI7rdo2JB4mDliEeBWVuZHN0cmVhbQplbmRvYmoKOSAwIG9iago8PCAvQ0YgPDwgL1N0ZENGIDw8IC9BdXRoRXZlbnQgL0RvY09wZW4gL0NGTSAvQUVTVjIgL0xlbmd0aCAxNiA+PiA+PiAvRmlsdGVyIC9TdGFuZGFyZCAvTGVuZ3RoIDEyOCAvTyA8MGVhN2NlOTJlZTE4MDNhMzIzN2FiYTE5NmI3MzdmYjhkNTEyZjEwMmU4MjgwM2E5YTgwODY0MzQxNzg3YWJkYz4gL1AgLTQgL1IgNCAvU3RtRiAvU3RkQ0YgL1N0ckYgL1N0ZENGIC9VIDxlM2Q2YTBiY2VhMDA0YWFmNzkwYmNlOTFjNjczYmVjOTAxMjI0NTZhOTFiYWU1MTM0MjczYTZkYjEzNGM4N2M0PiAvViA0ID4+CmVuZG9iagoxMCAwIG9iago8PCAvVHlwZSAvWFJlZiAvTGVuZ3RoIDQxIC9GaWx0ZXIgL0ZsYXRlRGVjb2RlIC9EZWNvZGVQYXJtcyA8PCAvQ29sdW1ucyA0IC9QcmVkaWN0b3IgMTIgPj4gL1cgWyAxIDIgMSBdIC9Sb290IDEgMCBSIC9TaXplIDExIC9JRCBbPDY1YzNkNzI5ZTYwZjZlN2IyOTQ2ZTBlOWNlNzUxNTNmPjw2NWMzZDcyOWU2MGY2ZTdiMjk0NmUwZTljZTc1MTUzZj5dIC9FbmNyeXB0IDkgMCBSID4+CnN0cmVhbQp4nGNiAAImRgZ+BiYGBkMQ6xCIxcCITvxnYvoDZE0DyjJqMwAAR8ED4AplbmRzdHJlYW0KZW5kb2JqCnN0YXJ0eHJlZgo5NjUKJSVFT0YK";

    /** A one-page PDF, with a 3D annotation holding the model bytes unless they are null. */
    private static byte[] pdfWith3D(byte[] model) throws Exception {
        // The same document object goes to the builder and then to the writer, so what the builder
        // creates is what writeDocument writes.
        PdfDocumentReader document = new PdfDocumentReader();
        PdfStreamBuilder builder = new PdfStreamBuilder(document);
        // 612 by 792 points is a US Letter page; the annotation rectangle leaves 50 points above
        // and below.
        PdfPage page = new PdfPage(new Rect(0, 0, 612, 792));
        // With null, the page gets no annotation, which yields a valid PDF without 3D content for
        // the error test at the end.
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
        // The written bytes must be recognised as PDF from their content alone.
        assertEquals(FileFormat.PDF, FileFormat.detect(new MemoryStream(pdf), null));
        Scene back = new Scene();
        back.open(new MemoryStream(pdf), new PdfLoadOptions());
        Mesh mesh = null;
        for (Node n : back.getRootNode().getChildNodes())
            if (n.getEntity() instanceof Mesh)
                mesh = (Mesh) n.getEntity();
        assertNotNull(mesh);
        // The size-2 box is centred, so its largest x after the round trip must be 1 to within
        // 1e-4.
        double maxX = -1e9;
        for (Vector4 v : mesh.getControlPoints())
            maxX = Math.max(maxX, v.x);
        assertEquals(1, maxX, 1e-4);
        // Twelve polygons: the box's six faces come back as two triangles each.
        assertEquals(12, mesh.getPolygonCount());
    }

    @Test
    void writtenAnnotationStreamIsExtractedAgain() throws Exception {
        // 3000 bytes of the pattern i * 7 mod 251 (for example 29 at i = 40), which repeats only
        // every 251 bytes, so a lost or shifted byte anywhere is likely to show.
        byte[] model = new byte[3000];
        for (int i = 0; i < model.length; i++)
            model[i] = (byte) (i * 7 % 251);
        // extract takes the PDF stream and a password, null here for an unprotected file. The list
        // must hold exactly this annotation's model bytes, whatever filter the writer applied.
        List<byte[]> streams = FileFormat.PDF.extract(new MemoryStream(pdfWith3D(model)), null);
        assertEquals(1, streams.size());
        assertArrayEquals(model, streams.get(0));
    }

    @Test
    void documentPast16MiBKeepsItsObjectOffsets() throws Exception {
        // random bytes, so the deflated model stream alone passes the three-byte offset limit
        byte[] model = new byte[17 << 20];
        // 17 << 20 is 17,825,792 bytes of seeded random data, which deflate cannot shrink. The
        // file therefore passes 16,777,215, the largest offset three bytes hold, and later objects
        // need wider offsets.
        new java.util.Random(1).nextBytes(model);
        List<byte[]> streams = FileFormat.PDF.extract(new MemoryStream(pdfWith3D(model)), null);
        assertArrayEquals(model, streams.get(0));
    }

    @Test
    void smallColourComponentIsWrittenAsPlainDecimal() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh());
        PdfSaveOptions options = new PdfSaveOptions();
        // Double.toString prints 0.0005 as 5.0E-4, and PDF numbers have no exponent form, so the
        // written colour must appear in plain decimal.
        options.setBackgroundColor(new Vector3(0.0005, 0, 0));
        MemoryStream ms = new MemoryStream();
        scene.save(ms, options);
        // ISO-8859-1 maps each byte to one character, so binary stream content cannot disturb the
        // text search.
        String pdf = new String(ms.toArray(), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("/C[0.0005"), "no plain 0.0005 colour");
        assertFalse(pdf.contains("E-4"));
    }

    /**
     * A file with an object stream holding the catalog, pages, page and a 3D annotation whose model
     * is "old model", then an incremental update that replaces the annotation by a plain object whose
     * model is "new model". Both sections use uncompressed cross-reference streams.
     */
    private static byte[] updatedPdfWithObjectStream() {
        // Objects 1 to 4 go into object stream 10; the page and annotation link them, and the
        // first annotation's 3DD points to object 5, the old model.
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /Annots [4 0 R] >>", "<< /Type /Annot /Subtype /3D /3DD 5 0 R >>"};
        StringBuilder header = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            // The header lists pairs of object number and offset within the body, each offset
            // taken before its object is appended. The body starts at /First, which is the
            // header's length.
            header.append(i + 1).append(' ').append(body.length()).append(' ');
            body.append(objects[i]).append('\n');
        }
        String content = header + body.toString();
        StringBuilder pdf = new StringBuilder("%PDF-1.5\n");
        // The array is indexed by object number, 0 to 12. Every character becomes one byte under
        // ISO-8859-1, so pdf.length() before an append is that object's byte offset.
        int[] offsets = new int[13];
        offsets[10] = pdf.length();
        pdf.append("10 0 obj\n<< /Type /ObjStm /N 4 /First ").append(header.length()).append(" /Length ").append(content.length())
                .append(" >>\nstream\n").append(content).append("\nendstream\nendobj\n");
        offsets[5] = pdf.length();
        pdf.append("5 0 obj\n<< /Length 9 >>\nstream\nold model\nendstream\nendobj\n");
        offsets[11] = pdf.length();
        // types: 1 at an offset, 2 in object stream 10 at an index
        StringBuilder rows = new StringBuilder(xrefRow(0, 0, 0));
        // Rows run in object order 0 to 11: 0 free, 1 to 4 in stream 10 at indexes 0 to 3, 5 at
        // its offset, 6 to 9 free, then 10 and 11 at theirs. That makes 12 rows of 7 bytes, a
        // /Length of 84.
        for (int i = 1; i <= 4; i++)
            rows.append(xrefRow(2, 10, i - 1));
        rows.append(xrefRow(1, offsets[5], 0));
        for (int i = 6; i <= 9; i++)
            rows.append(xrefRow(0, 0, 0));
        rows.append(xrefRow(1, offsets[10], 0)).append(xrefRow(1, offsets[11], 0));
        // /W [1 4 2] gives each row a one-byte type, a four-byte second field and a two-byte
        // third. /Size 12 covers objects 0 to 11, and startxref points at this stream object.
        pdf.append("11 0 obj\n<< /Type /XRef /Size 12 /W [1 4 2] /Root 1 0 R /Length ").append(rows.length())
                .append(" >>\nstream\n").append(rows).append("\nendstream\nendobj\nstartxref\n").append(offsets[11]).append("\n%%EOF\n");
        // The incremental update follows the first %%EOF: object 4 is written again at a plain
        // offset and now points to object 6, the new model.
        offsets[4] = pdf.length();
        pdf.append("4 0 obj\n<< /Type /Annot /Subtype /3D /3DD 6 0 R >>\nendobj\n");
        offsets[6] = pdf.length();
        pdf.append("6 0 obj\n<< /Length 9 >>\nstream\nnew model\nendstream\nendobj\n");
        offsets[12] = pdf.length();
        // There is one row for each subsection in /Index [4 1 6 1 12 1], for objects 4, 6 and 12.
        // /Prev links back to the first cross-reference stream, and the newer type 1 entry for
        // object 4 must take precedence over its type 2 entry in stream 10.
        String update = xrefRow(1, offsets[4], 0) + xrefRow(1, offsets[6], 0) + xrefRow(1, offsets[12], 0);
        pdf.append("12 0 obj\n<< /Type /XRef /Size 13 /Index [4 1 6 1 12 1] /W [1 4 2] /Root 1 0 R /Prev ").append(offsets[11])
                .append(" /Length ").append(update.length()).append(" >>\nstream\n").append(update)
                .append("\nendstream\nendobj\nstartxref\n").append(offsets[12]).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** One cross-reference stream entry for widths [1 4 2], as ISO-8859-1 characters. */
    private static String xrefRow(int type, int field2, int field3) {
        // Fields are big-endian: an offset of 300 as the second field becomes 00 00 01 2C, and
        // object 3 in stream 10 at index 2 becomes 02 00 00 00 0A 00 02. Only the low bytes of
        // each value are kept.
        return new String(new byte[] {(byte) type, (byte) (field2 >> 24), (byte) (field2 >> 16), (byte) (field2 >> 8), (byte) field2,
                (byte) (field3 >> 8), (byte) field3}, StandardCharsets.ISO_8859_1);
    }

    @Test
    void updatedObjectFromObjectStreamIsReadFromItsUpdate() throws Exception {
        // Only the annotation reached through the updated object 4 is returned, so its model is
        // the new one and not stream 5, which is still in the file.
        List<byte[]> streams = FileFormat.PDF.extract(new MemoryStream(updatedPdfWithObjectStream()), null);
        assertEquals(1, streams.size());
        assertEquals("new model", new String(streams.get(0), StandardCharsets.US_ASCII));
    }

    @Test
    void protectedPdfOpensWithItsPasswordOnly() throws Exception {
        for (String file : new String[] {RC4_PDF, AES_PDF}) {
            // Each embedded file is decoded, then opened once with the right user password and
            // once with a wrong one.
            byte[] pdf = Base64.getDecoder().decode(file);
            List<byte[]> streams = FileFormat.PDF.extract(new MemoryStream(pdf), "pw".getBytes(StandardCharsets.US_ASCII));
            assertEquals("U3D model", new String(streams.get(0), StandardCharsets.US_ASCII));
            assertThrows(ImportException.class, () -> FileFormat.PDF.extract(new MemoryStream(pdf), "bad".getBytes(StandardCharsets.US_ASCII)));
        }
    }

    /**
     * A page whose 3D annotation holds "U3D model" in a stream without Filter, protected here with
     * revision 5 (AES-256), user password "pw" and owner password "own".
     */
    @Test
    void protectedPdfOpensWithRevision5Passwords() throws Exception {
        byte[] user = "pw".getBytes(StandardCharsets.US_ASCII);
        byte[] owner = "own".getBytes(StandardCharsets.US_ASCII);
        // A fixed 32-byte file key (bytes 1, 8, 15, ...), used below to encrypt the model stream
        // with AES-256.
        byte[] fileKey = new byte[32];
        for (int i = 0; i < 32; i++)
            fileKey[i] = (byte) (i * 7 + 1);
        // Each 16-character salt string is an 8-byte validation salt followed by an 8-byte key
        // salt.
        byte[] userSalts = "uvalsaltukeysalt".getBytes(StandardCharsets.US_ASCII);
        byte[] ownerSalts = "ovalsaltokeysalt".getBytes(StandardCharsets.US_ASCII);
        // U is the SHA-256 of the password and validation salt, followed by both salts, 48 bytes
        // in all. The owner hash also takes all 48 bytes of U.
        byte[] u = concat(hash(concat(user, Arrays.copyOf(userSalts, 8))), userSalts);
        byte[] o = concat(hash(concat(owner, Arrays.copyOf(ownerSalts, 8), u)), ownerSalts);
        // UE and OE hold the file key encrypted under a key hashed from each password with its key
        // salt; 32 bytes are two AES blocks, so no padding is needed.
        byte[] ue = aesNoPadding(hash(concat(user, Arrays.copyOfRange(userSalts, 8, 16))), fileKey);
        byte[] oe = aesNoPadding(hash(concat(owner, Arrays.copyOfRange(ownerSalts, 8, 16), u)), fileKey);
        // Perms holds P of -4 as four little-endian bytes (FC FF FF FF), four 0xFF bytes, 'T' for
        // encrypted metadata, the marker "adb" and four filler bytes. These are encrypted as one
        // block with the file key.
        byte[] perms = aesNoPadding(fileKey, new byte[] {-4, -1, -1, -1, -1, -1, -1, -1, 'T', 'a', 'd', 'b', 0, 0, 0, 0});
        // The stream is this 16-byte IV followed by AES-CBC ciphertext. "U3D model" is 9 bytes,
        // padded to 16, so the stream holds 32 bytes and /Length is 32.
        byte[] iv = "initialvector16b".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fileKey, "AES"), new IvParameterSpec(iv));
        String model = new String(concat(iv, cipher.doFinal("U3D model".getBytes(StandardCharsets.US_ASCII))), StandardCharsets.ISO_8859_1);
        // Objects 1 to 6 with the encryption dictionary last; its values are written in hex, so
        // every byte of u, o, ue, oe and perms survives as text.
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /Annots [4 0 R] >>", "<< /Type /Annot /Subtype /3D /3DD 5 0 R >>",
                "<< /Length " + model.length() + " >>\nstream\n" + model + "\nendstream",
                "<< /Filter /Standard /V 5 /R 5 /P -4 /U <" + hex(u) + "> /O <" + hex(o) + "> /UE <" + hex(ue) + "> /OE <" + hex(oe)
                        + "> /Perms <" + hex(perms) + "> >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.7\n");
        // A classic cross-reference table with 7 entries for objects 0 to 6, each 20 bytes with a
        // ten-digit offset. pdf.length() is the byte offset because every character fits
        // ISO-8859-1.
        StringBuilder xref = new StringBuilder("xref\n0 7\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must point at the xref keyword, so its offset is taken before the table is
        // appended.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 7 /Root 1 0 R /Encrypt 6 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        byte[] file = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        // Both the user and the owner password must open the file; a wrong one must end in
        // ImportException.
        for (byte[] password : new byte[][] {user, owner})
            assertEquals("U3D model", new String(FileFormat.PDF.extract(new MemoryStream(file), password).get(0), StandardCharsets.US_ASCII));
        assertThrows(ImportException.class, () -> FileFormat.PDF.extract(new MemoryStream(file), "bad".getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * Writes two uppercase hex digits per byte; & 0xFF stops negative bytes from sign-extending,
     * so -4 becomes FC rather than FFFFFFFC.
     */
    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data)
            text.append(String.format("%02X", b & 0xFF));
        return text.toString();
    }

    /**
     * SHA-256 always yields 32 bytes, which serves directly as an AES-256 key.
     */
    private static byte[] hash(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    /**
     * AES-CBC with a zero IV and no padding, so the data must be a multiple of 16 bytes or doFinal
     * throws. For a single block, as with Perms, this equals encrypting that block alone.
     */
    private static byte[] aesNoPadding(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    /**
     * Joins the arrays in argument order; with no arguments, the result is empty.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.write(part, 0, part.length);
        return out.toByteArray();
    }

    @Test
    void escapedNameAndLiteralStringReadAsTheirBytes() throws Exception {
        // #33 is '3' in hexadecimal; \101 is 'A' and \17 is 15 in octal
        PdfParser parser = new PdfParser(new MemoryStream("[/#33D (\\101\\17)]".getBytes(StandardCharsets.US_ASCII)), false);
        Object[] values = ((PdfArray) parser.parseObject()).getValues();
        // The decoded name must be the shared PdfName.threeD instance itself, not merely an equal
        // one.
        assertSame(PdfName.threeD, values[0]);
        assertArrayEquals(new byte[] {'A', 15}, ((ByteString) values[1]).bytes);
    }

    @Test
    void textAbove255IsReadBackAsUtf16WithByteOrderMark() throws Exception {
        // U+00E9 is 233, which fits one byte and is written as the octal escape 351.
        assertEquals("(\\351)", PdfWriter.escapeString("\u00e9"));
        // U+4E2D does not fit one byte, so the whole string is written as UTF-16BE with the FE FF
        // mark, giving FE FF 4E 2D 00 E9 once parsed.
        String literal = PdfWriter.escapeString("\u4e2d\u00e9");
        PdfParser parser = new PdfParser(new MemoryStream(literal.getBytes(StandardCharsets.US_ASCII)), false);
        assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 0xFF, 0x4E, 0x2D, 0, (byte) 0xE9}, ((ByteString) parser.parseObject()).bytes);
    }

    @Test
    void nonPdfAndPdfWithout3DEndInImportException() throws Exception {
        // Plain text that is not a PDF at all must fail in extract.
        assertThrows(ImportException.class, () -> FileFormat.PDF.extract(new MemoryStream("not a pdf file at all".getBytes(StandardCharsets.US_ASCII)), null));
        // A valid PDF from pdfWith3D(null) has a page but no 3D annotation, and the loader must
        // also end in ImportException.
        ImportContext context = new ImportContext(new Scene(), new MemoryStream(pdfWith3D(null)), new PdfLoadOptions());
        assertThrows(ImportException.class, () -> new PdfSceneLoader().importInto(context));
    }
}
