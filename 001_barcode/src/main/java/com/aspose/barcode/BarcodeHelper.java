/*
 * Declares an empty package-private final class with no members.
 */
package com.aspose.barcode;

final class BarcodeHelper {
}
