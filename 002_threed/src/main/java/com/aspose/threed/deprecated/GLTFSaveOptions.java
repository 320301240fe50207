/*
 * Deprecated alias for glTF save options, adding only two constructors that forward to
 * GltfSaveOptions.
 */
package com.aspose.threed.deprecated;

import com.aspose.threed.FileContentType;
import com.aspose.threed.FileFormat;
import com.aspose.threed.GltfSaveOptions;

@Deprecated(since = "21.2", forRemoval = true)
public class GLTFSaveOptions extends GltfSaveOptions {
    public GLTFSaveOptions(FileContentType type) {
        super(type);
    }

    /**
     * Passes the format unchanged to the parent.
     */
    public GLTFSaveOptions(FileFormat format) {
        super(format);
    }
}
