package com.aspose.threed.deprecated;

import com.aspose.threed.AmfSaveOptions;

/**
 * The saving option for AMF file.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class AMFSaveOptions extends AmfSaveOptions {}
