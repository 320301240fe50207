package com.aspose.threed;

/**
 * How a keyframe sequence gives values before its first or after its last key.
 */
public enum ExtrapolationType {
    /**
     * The value of the nearest key is kept.
     */
    CONSTANT,
    /**
     * The slope of the nearest two keys is continued.
     */
    GRADIENT,
    /**
     * The sequence repeats.
     */
    CYCLE
}
