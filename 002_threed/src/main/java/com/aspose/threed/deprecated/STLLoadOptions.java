/*
 * Deprecated alias for STL load options whose constructors forward straight to StlLoadOptions.
 */
package com.aspose.threed.deprecated;

import com.aspose.threed.FileContentType;
import com.aspose.threed.StlLoadOptions;

/**
 * This configure working on the STL file.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class STLLoadOptions extends StlLoadOptions {
    /**
     * Implicitly runs the parent's no-argument constructor.
     */
    public STLLoadOptions() {
    }

    public STLLoadOptions(FileContentType Type) {
        super(Type);
    }
}
