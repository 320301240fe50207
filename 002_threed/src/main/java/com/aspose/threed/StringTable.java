package com.aspose.threed;

/**
 * The hidden string table under the name some callers use; all members are ErrorMessages'.
 */
final class StringTable extends ErrorMessages {
}
