package com.aspose.threed;

// Handler for processing objects being imported
interface Importer {
    /**
     * Reads from the context; any exception propagates to the caller.
     */
    void importInto(ImportContext context) throws Exception;
}
