/*
 * Empty final class with no fields or methods.
 */
package com.aspose.threed;

final class Placeholder {
}
