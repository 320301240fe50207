package com.aspose.threed;

/** The hash builder under the name most callers use; see HashCodeBuilder. */
final class HashBuilder extends HashCodeBuilder {
}
