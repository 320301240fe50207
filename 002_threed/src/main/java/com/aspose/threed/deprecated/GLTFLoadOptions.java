package com.aspose.threed.deprecated;

import com.aspose.threed.GltfLoadOptions;

/**
 * This defines the options customizing how we load a GLTF file.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class GLTFLoadOptions extends GltfLoadOptions {}
