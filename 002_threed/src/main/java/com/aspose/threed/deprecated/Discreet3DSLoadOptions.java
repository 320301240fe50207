package com.aspose.threed.deprecated;

import com.aspose.threed.Discreet3dsLoadOptions;

/**
 * This configure options working with Discreet 3DS files.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class Discreet3DSLoadOptions extends Discreet3dsLoadOptions {}
