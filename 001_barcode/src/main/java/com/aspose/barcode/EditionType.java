/*
 * Edition codes compared numerically in LicenseValidator, so Enterprise (1) ranks above
 * Professional (0).
 */
package com.aspose.barcode;

final class EditionType {
    public static final int PROFESSIONAL = 0;

    public static final int ENTERPRISE = 1;
}
