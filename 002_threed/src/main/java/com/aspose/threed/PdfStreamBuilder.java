/*
 * Builds the page tree of a document being written. createStream writes the first given page
 * through PdfPage.write, sets a new Pages dictionary as its parent and returns that dictionary's
 * reference. setStreamContents then stores this reference in the document's catalog dictionary.
 */
package com.aspose.threed;

import java.io.IOException;

final class PdfStreamBuilder
{
    private PdfDocumentReader document;

    public PdfStreamBuilder(PdfDocumentReader document)
    {
        this.document = document;
    }

    public static PdfArray rectToArray(Rect rect)
    {
        //left, top, width,  height;
        return new PdfArray(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
    }

    public final PdfIndirectReference createStream(PdfPage... pages)
            throws IOException
    {
        PdfDictionary rootDict = new PdfDictionary(PdfName.pagesKey);
        // The Pages dictionary is numbered first so the page can refer to it as its parent.
        PdfIndirectReference rootRef = this.document.getOrCreateRef(rootDict);

        // only the first page is written
        Object[] kids = new Object[1];
        // At least one page must be passed, since pages[0] is read without a check.
        for (int i = 0; i < kids.length; i++)
        {
            PdfPage page = pages[i];
            PdfIndirectReference pageRef = page.write(this.document);
            Object resolved = pageRef.resolve();
            PdfDictionary pageDict = resolved instanceof PdfDictionary ? (PdfDictionary) resolved : null;
            pageDict.put(PdfName.parentKey, rootRef);
            kids[i] = pageRef;
        }
        // Count and the kids array reflect only the one page written.
        rootDict.put(PdfName.countKey, kids.length);
        rootDict.put(PdfName.kidsKey, new PdfArray(kids));
        return this.document.getOrCreateRef(rootDict);
    }

    public final void setStreamContents(PdfIndirectReference stream)
            throws IOException
    {
        this.document.getTrailer().put(PdfName.pagesKey, stream);
    }
}
