/*
 * Deprecated alias for STL save options whose constructors forward straight to StlSaveOptions.
 */
package com.aspose.threed.deprecated;

import com.aspose.threed.FileContentType;
import com.aspose.threed.StlSaveOptions;

/**
 * This configure options working with STL files.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class STLSaveOptions extends StlSaveOptions {
    /**
     * Implicitly runs the parent's no-argument constructor.
     */
    public STLSaveOptions() {
    }

    public STLSaveOptions(FileContentType type) {
        super(type);
    }
}
