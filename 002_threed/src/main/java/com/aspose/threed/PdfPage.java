/*
 * Holds one page's fonts, bounds, content writers and annotations, and write turns them into a
 * page dictionary registered with the document, returning that dictionary's indirect reference.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class PdfPage
{
    HashMap<PdfName, FontResources> resources;
    private Rect bounds;
    ArrayList<PdfTextContentWriter> contents;
    ArrayList<PdfAnnotation> annotations;
    /**
     * The page keeps its own Rect, filled from the argument by copyFrom.
     */
    public PdfPage(final Rect bounds)
    {
        super();
        this.bounds = new Rect();
        try
        {
            this.resources = new HashMap<PdfName, FontResources>();
            this.contents = new ArrayList<PdfTextContentWriter>();
            this.annotations = new ArrayList<PdfAnnotation>();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        this.bounds.copyFrom(bounds);
    }
    public final PdfIndirectReference write(final PdfDocumentReader doc) throws IOException {
        final PdfDictionary pageDict = new PdfDictionary(PdfName.pageKey);
        // The reference is created before any entries are added, so the annotation dictionaries
        // below can point back at this page.
        final PdfIndirectReference pageRef = doc.getOrCreateRef(pageDict);
        final PdfDictionary fontsDict = new PdfDictionary();
        final PdfDictionary resourcesDict = new PdfDictionary();
        pageDict.put(PdfName.resources, resourcesDict);
        resourcesDict.putEntry(PdfName.font, fontsDict);
        // Each font name maps to the reference its FontResources produces for this document.
        for (final Map.Entry<PdfName, FontResources> de : this.resources.entrySet()) {
            fontsDict.put(de.getKey(), de.getValue().getReference(doc));
        }
        // All five page boxes get the same rectangle.
        pageDict.put(PdfName.cropBox, PdfStreamBuilder.rectToArray(this.bounds));
        pageDict.put(PdfName.trimBox, PdfStreamBuilder.rectToArray(this.bounds));
        pageDict.put(PdfName.artBox, PdfStreamBuilder.rectToArray(this.bounds));
        pageDict.put(PdfName.bleedBox, PdfStreamBuilder.rectToArray(this.bounds));
        pageDict.put(PdfName.mediaBox, PdfStreamBuilder.rectToArray(this.bounds));
        final ArrayList<Object> refs = new ArrayList<Object>();
        // Each writer's bytes become a separate stream object, and Contents lists those objects in
        // the order the writers were added.
        for (final PdfTextContentWriter writer : this.contents) {
            final Object contentStream = doc.parseStreamObject(writer.toBytes());
            refs.add(doc.getOrCreateRef((ObjectNumbered)contentStream));
        }
        pageDict.put(PdfName.contents, new PdfArray(refs.toArray(new Object[refs.size()])));
        // Annots is written only when there are annotations, and the array itself is stored as an
        // indirect object.
        if (!this.annotations.isEmpty()) {
            final Object[] annots = new Object[this.annotations.size()];
            for (int i = 0; i < this.annotations.size(); ++i) {
                final PdfDictionary ad = this.annotations.get(i).toDictionary(doc);
                ad.put(PdfName.permissions, pageRef);
                annots[i] = doc.getOrCreateRef(ad);
            }
            pageDict.put(PdfName.annots, doc.getOrCreateRef(new PdfArray(annots)));
        }
        return pageRef;
    }
}
