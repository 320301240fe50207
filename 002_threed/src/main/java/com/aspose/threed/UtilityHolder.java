/*
 * Final class with no members, holding neither state nor behavior.
 */
package com.aspose.threed;

final class UtilityHolder {
}
