/*
 * Checked exception with no members of its own.
 */
package com.aspose.threed;

final class DataFormatException extends Exception {
}
