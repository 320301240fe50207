/*
 * Orders object numbers by their xref entry's access stamp, highest first, so trimCache keeps the
 * most recently loaded entries at the front.
 */
package com.aspose.threed;

import java.util.Comparator;

final class XrefAccessOrderComparator
        implements Comparator
{
    private PdfDocumentReader reader;

    XrefAccessOrderComparator(PdfDocumentReader reader)
    {
        this.reader = reader;
    }

    @Override
    public final int compare(Object o1, Object o2)
    {
        return Integer.compare(this.reader.xrefEntries[(Integer) o2].column, (this.reader.xrefEntries[(Integer) o1].column));
    }
}
