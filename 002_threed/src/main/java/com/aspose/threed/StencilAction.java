package com.aspose.threed;

/**
 * Specifies the action to perform on the stencil value.
 */
public enum StencilAction {
    /**
     * Keep the current stencil value.
     */
    KEEP,

    /**
     * Set the stencil value to zero.
     */
    ZERO,

    /**
     * Replace the current stencil value with the reference value specified.
     */
    REPLACE,

    /**
     * Increment the current stencil value.
     */
    INCREMENT,

    /**
     * Increment the current stencil value, wrapping around.
     */
    INCREMENT_WRAP,

    /**
     * Decrement the current stencil value.
     */
    DECREMENT,

    /**
     * Decrement the current stencil value, wrapping around.
     */
    DECREMENT_WRAP,

    /**
     * Invert the current stencil value bitwise.
     */
    INVERT
}
