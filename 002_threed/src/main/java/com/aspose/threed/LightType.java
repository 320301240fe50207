/*
 * Kinds of light; the Light constructors default to POINT.
 */
package com.aspose.threed;

public enum LightType {
    POINT,
    DIRECTIONAL,
    SPOT,
    AREA,
    VOLUME
}
