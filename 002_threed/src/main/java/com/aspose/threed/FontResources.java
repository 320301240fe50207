/*
 * Builds a PDF font dictionary on first use and caches the indirect reference that the document
 * returns for it.
 */
package com.aspose.threed;

final class FontResources {
    private PdfName type;
    private PdfName subtype;
    private PdfIndirectReference reference;

    public FontResources(PdfName type, PdfName subtype) {
        try {
            this.reference = null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.type = type;
        this.subtype = subtype;
    }

    /**
     * Only the first call creates the dictionary; later calls return the cached reference even for
     * a different doc. The constructor's type goes under the Subtype key and its subtype under
     * BaseFont.
     */
    public final PdfIndirectReference getReference(PdfDocumentReader doc) {
        if (reference != null) {
            return this.reference;
        }
        PdfDictionary font = new PdfDictionary(PdfName.font);
        font.put(PdfName.subtype, this.type);
        font.put(PdfName.baseFont, this.subtype);
        this.reference = doc.getOrCreateRef(font);
        return this.reference;
    }
}
