/*
 * Holds up to three UV coordinates, each null until assigned.
 */
package com.aspose.threed;

final class UvSet {
    public Vector2 uvPrimary = null;
    public Vector2 uvSecondary = null;
    public Vector2 uvTertiary = null;
}
