/*
 * Deprecated alias keeping the old FBX save-options name; all behavior comes from FbxSaveOptions.
 */
package com.aspose.threed.deprecated;

import com.aspose.threed.FbxSaveOptions;
import com.aspose.threed.FileFormat;

/**
 * This configure working on FBX files.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class FBXSaveOptions extends FbxSaveOptions {
    /**
     * Passes the requested FBX format unchanged to the parent.
     */
    public FBXSaveOptions(FileFormat Type) {
        super(Type);
    }
}
