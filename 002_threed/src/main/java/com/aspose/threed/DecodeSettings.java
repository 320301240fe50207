package com.aspose.threed;

/**
 * Options of a Draco section reader; none are set yet.
 */
final class DecodeSettings {
}
