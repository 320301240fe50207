package com.aspose.threed;

/**
 * Section tags of the RVM format and its default colour table.
 */
final class RvmSections {
    static final int NODE_BEGIN = makeTag('C', 'N', 'T', 'B');
    static final int NODE_END = makeTag('C', 'N', 'T', 'E');
    static final int PRIMITIVE = makeTag('P', 'R', 'I', 'M');
    static final int COLOR_SECTION = makeTag('C', 'O', 'L', 'R');
    static final int SKIPPED_SECTION = makeTag('O', 'B', 'S', 'T');
    static final int OTHER_SKIPPED_SECTION = makeTag('I', 'N', 'S', 'U');
    /**
     * The model section, which ends the header's comment lines.
     */
    static final int END_CHUNK = makeTag('M', 'O', 'D', 'L');

    /**
     * Colours by colour index as red*250000 + green*500 + blue, each channel in 0..499 (read as /500): black,
     * black, red, orange, yellow, green, cyan, blue, magenta, brown, white.
     */
    static final int[] DEFAULT_COLORS = {0, 0, 124750000, 124912000, 124999500, 249500, 249999, 499, 124750499,
            81041082, 124999999};

    static int makeTag(char a, char b, char c, char d) {
        return (a << 24) | (b << 16) | (c << 8) | d;
    }
}
