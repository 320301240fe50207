/*
 * Lists the blend modes used to combine two layers, and fromCode turns an integer code into one of
 * them.
 */
package com.aspose.threed;

/**
 * Represents the mode which used for blending two layers.
 */
enum BlendMode {
    /**
     * Declaration order matches the codes fromCode accepts: TRANSLUCENT is 0, each later constant
     * is one more, and OVERLAY is 30.
     */
    TRANSLUCENT,
    ADDITIVE,
    MODULATE,
    MODULATE2,
    OVER,
    NORMAL,
    DISSOLVE,
    DARKEN,
    COLOR_BURN,
    LINEAR_BURN,
    DARKER_COLOR,
    LIGHTEN,
    SCREEN,
    COLOR_DODGE,
    LINEAR_DODGE,
    LIGHTER_COLOR,
    SOFT_LIGHT,
    HARD_LIGHT,
    VIVID_LIGHT,
    LINEAR_LIGHT,
    PIN_LIGHT,
    HARD_MIX,
    DIFFERENCE,
    EXCLUSION,
    SUBTRACT,
    DIVIDE,
    HUE,
    SATURATION,
    COLOR,
    LUMINOSITY,
    OVERLAY;

    /**
     * Parse the enumeration value from code.
     *
     * @param code Code for BlendMode.
     * @return Returns corresponded blend mode.
     */

    static BlendMode fromCode(int code) {
        // Each case returns the constant whose ordinal equals the code, so code 12 gives SCREEN,
        // the thirteenth constant. Reordering the constants without reordering the cases would
        // break that match.
        switch (code) {
            case 0:
                return TRANSLUCENT;
            case 1:
                return ADDITIVE;
            case 2:
                return MODULATE;
            case 3:
                return MODULATE2;
            case 4:
                return OVER;
            case 5:
                return NORMAL;
            case 6:
                return DISSOLVE;
            case 7:
                return DARKEN;
            case 8:
                return COLOR_BURN;
            case 9:
                return LINEAR_BURN;
            case 10:
                return DARKER_COLOR;
            case 11:
                return LIGHTEN;
            case 12:
                return SCREEN;
            case 13:
                return COLOR_DODGE;
            case 14:
                return LINEAR_DODGE;
            case 15:
                return LIGHTER_COLOR;
            case 16:
                return SOFT_LIGHT;
            case 17:
                return HARD_LIGHT;
            case 18:
                return VIVID_LIGHT;
            case 19:
                return LINEAR_LIGHT;
            case 20:
                return PIN_LIGHT;
            case 21:
                return HARD_MIX;
            case 22:
                return DIFFERENCE;
            case 23:
                return EXCLUSION;
            case 24:
                return SUBTRACT;
            case 25:
                return DIVIDE;
            case 26:
                return HUE;
            case 27:
                return SATURATION;
            case 28:
                return COLOR;
            case 29:
                return LUMINOSITY;
            case 30:
                return OVERLAY;
            // Any code outside 0 to 30, negative ones included, yields null rather than an
            // exception, so callers must check the result before using it.
            default:
                return null;
        }
    }
}
