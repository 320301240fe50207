package com.aspose.threed.deprecated;

import com.aspose.threed.A3dwSaveOptions;

/**
 * The saving option for A3DW file.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class A3DWSaveOptions extends A3dwSaveOptions {}
