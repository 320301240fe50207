package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

/** Lookup helpers; see AsposeUtils. */
final class CollectionUtils extends AsposeUtils {
}
