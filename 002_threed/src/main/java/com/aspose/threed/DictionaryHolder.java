/*
 * Wraps one PdfDictionary, which is created empty on construction.
 */
package com.aspose.threed;

final class DictionaryHolder
{
    PdfDictionary dictionary;
    public DictionaryHolder()
    {
        dictionary = new PdfDictionary();
    }
}
