package com.aspose.threed.deprecated;

import com.aspose.threed.Html5SaveOptions;

/**
 * This defines the options customizing how we save an HTML5 file.
 */
@Deprecated(since = "21.2", forRemoval = true)
public class HTML5SaveOptions extends Html5SaveOptions {}
