package com.aspose.threed;

/**
 * Licence data a scene or an IOConfig may carry: the value SceneBuilder reads (2 selects the licensed
 * builder), the licence type (2 counts as licensed) and the licence text (UTF-8 bytes).
 */
final class VentureLicense {
    Object value;
    Object licenseType;
    Object licenseText;
}
