package com.aspose.threed.deprecated;

import com.aspose.threed.U3dLoadOptions;

/**
 * The load options for loading U3D file.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class U3DLoadOptions extends U3dLoadOptions {}
