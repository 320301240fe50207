package com.aspose.barcode;

import java.awt.Color;
import java.awt.Font;

/**
 * Code 93 with full ASCII: characters outside its 43-character set are written as a shift
 * character ($), (%), (/) or (+) and a capital, with the same pairs as Code 39 extended. The two
 * check characters C and K belong to every Code 93 symbol, so they are always added.
 */
final class Code93 extends TextBarCode {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    /**
     * Nine modules per character, top bit first, a set bit being a bar. Values 43-46 are the
     * shifts ($), (%), (/), (+) and 47 is the start/stop character.
     */
    private static final int[] codeWords = {
            0x114, 0x148, 0x144, 0x142, 0x128, 0x124, 0x122, 0x150, 0x112, 0x10A,
            0x1A8, 0x1A4, 0x1A2, 0x194, 0x192, 0x18A, 0x168, 0x164, 0x162, 0x134,
            0x11A, 0x158, 0x14C, 0x146, 0x12C, 0x116, 0x1B4, 0x1B2, 0x1AC, 0x1A6,
            0x196, 0x19A, 0x16C, 0x166, 0x136, 0x13A, 0x12E, 0x1D4, 0x1D2, 0x1CA,
            0x16E, 0x176, 0x1AE, 0x126, 0x1DA, 0x1D6, 0x132, 0x15E
    };

    public Code93(String text, Font font, Color foreground, boolean showText, int narrowBarWidth, int barHeight, boolean checksum) {
        super(text, font, foreground, showText, narrowBarWidth, barHeight, checksum);
    }

    public final void encode() {
        if ((this.encoder != null)) {
            return;
        }
        this.encoder = new ModuleBuffer();
        int[] values = new int[2 * this.text.length() + 2];
        int count = 0;
        for (int i = 0; (i < this.text.length()); ++i) {
            char ch = this.text.charAt(i);
            if ((CHARS.indexOf(ch) < 0)) {
                String pair = Code39.toFullAscii(ch);
                values[count++] = 43 + "$%/+".indexOf(pair.charAt(0));
                ch = pair.charAt(1);
            }
            values[count++] = CHARS.indexOf(ch);
        }
        // C weighs the values 1 to 20 from the right, K (which covers C) 1 to 15.
        values[count] = checkValue(values, count, 20);
        values[count + 1] = checkValue(values, count + 1, 15);
        addCharacter(47);
        for (int i = 0; (i < count + 2); ++i) {
            addCharacter(values[i]);
        }
        addCharacter(47);
        // termination bar
        this.encoder.addModule((byte) 1);
    }

    private static int checkValue(int[] values, int count, int maxWeight) {
        int sum = 0;
        for (int i = 0; (i < count); ++i) {
            sum += values[count - 1 - i] * (i % maxWeight + 1);
        }
        return sum % 47;
    }

    private void addCharacter(int value) {
        for (int bit = 8; (bit >= 0); --bit) {
            this.encoder.addModule((byte) ((((codeWords[value] >> bit) & 1) == 1) ? 1 : 5));
        }
    }
}
