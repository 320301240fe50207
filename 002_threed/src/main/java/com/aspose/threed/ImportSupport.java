/*
 * Plugin capability: supplies an Importer and LoadOptions for a given FileFormat.
 */
package com.aspose.threed;

interface ImportSupport {
    com.aspose.threed.Importer getImporter(com.aspose.threed.FileFormat format);

    LoadOptions createLoadOptions(com.aspose.threed.FileFormat format) throws com.aspose.threed.ImportException;
}
