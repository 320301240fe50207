package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The PDF format, which carries 3D content in the 3D annotations of its pages.
 */
public class PdfFormat extends FileFormat {
    PdfFormat() {
        super(FileFormatType.PDF, FileContentType.BINARY);
    }

    /**
     * The raw 3D streams of every 3D annotation, page by page; a protected file is opened with the
     * password (null for none).
     */
    public List<byte[]> extract(Stream stream, byte[] password) throws IOException {
        ArrayList<byte[]> ret = new ArrayList<byte[]>();
        PdfDocumentReader doc = PdfParser.parseDocument(stream, password);
        if (doc != null && doc.getTrailer() != null)
            collect(doc, doc.resolve(doc.getTrailer().get(PdfName.pagesKey)), ret);
        return ret;
    }

    private static void collect(PdfDocumentReader doc, Object node, List<byte[]> ret) throws IOException {
        if (!(node instanceof PdfDictionary))
            return;
        PdfDictionary dict = (PdfDictionary) node;
        Object kids = doc.resolve(dict.get(PdfName.kidsKey));
        if (kids instanceof PdfArray) {
            for (Object kid : ((PdfArray) kids).getValues())
                collect(doc, doc.resolve(kid), ret);
        }
        Object annots = doc.resolve(dict.get(PdfName.annots));
        if (!(annots instanceof PdfArray))
            return;
        for (Object a : ((PdfArray) annots).getValues()) {
            Object annot = doc.resolve(a);
            if (!(annot instanceof PdfDictionary) || !PdfName.same(PdfName.threeD, (PdfName) ((PdfDictionary) annot).get(PdfName.subtype)))
                continue;
            Object data = doc.resolve(((PdfDictionary) annot).get(PdfName.threeDD));
            if (data instanceof PdfStream)
                ret.add(((PdfStream) data).getData());
        }
    }
}
