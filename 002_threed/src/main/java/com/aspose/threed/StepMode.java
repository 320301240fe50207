package com.aspose.threed;

/**
 * The step mode.
 */
public enum StepMode {
    /**
     * Previous value mode
     */
    PREVIOUS_VALUE,
    /**
     * Next value mode
     */
    NEXT_VALUE
}
