/*
 * Base for annotations that can turn themselves into a dictionary for a document.
 */
package com.aspose.threed;

import java.io.IOException;

abstract class PdfAnnotation
{
    public abstract PdfDictionary toDictionary(PdfDocumentReader document)
            throws IOException ;
}
