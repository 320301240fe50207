package com.aspose.threed.deprecated;

import com.aspose.threed.FbxLoadOptions;

/**
 * This configure object for loading FBX file and scene.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class FBXLoadOptions extends FbxLoadOptions {}
