package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

/** Equality and lookup helpers; see AsposeUtils. */
final class LangUtils extends AsposeUtils {
}
