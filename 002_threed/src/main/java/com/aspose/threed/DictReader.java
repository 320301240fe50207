/*
 * Reads integer operands from a dictionary byte stream in which each entry is a run of operands
 * followed by an operator. findOperator walks the entries and returns where the operands of the
 * first entry with the wanted operator begin. decodeNumber decodes one operand at a position, and
 * operandSize gives that operand's length, which readPair uses to step to the second operand.
 */
package com.aspose.threed;

final class DictReader {
    private FontDataReader source;

    public DictReader(FontDataReader source) {
        this.source = source;
    }

    /**
     * Read the pair value of the specified operator
     *
     * @param operator The operator to read
     * @param numbers The result
     * @return true for read successfully otherwise false
     */
    public final boolean readPair(int operator, int[] numbers) {
        // numbers must hold at least two slots; it is left untouched when the operator is absent.
        int found = findOperator(operator);
        if (found == -1) {
            return false;
        }
        int pos = found;
        for (int i = 0; i < 2; i++) {
            numbers[i] = decodeNumber(pos);
            pos += operandSize(0xFF & (source.byteAt(pos)));
        }
        return true;
    }
    public final int readOperandOrDefault(int operator, int defaultValue) {
        int found = findOperator(operator);
        if (found == -1) {
            return defaultValue;
        }
        int pos = found;
        return decodeNumber(pos);
    }
    public final int readOperand(int operator) {
        return this.readOperandOrDefault(operator, 0);
    }
    private int decodeNumber(int offset) {
        int pos = offset;
        int b0 = 0xFF & source.byteAt(pos++);
        // A lead byte from 32 to 246 is a one-byte value: 139 gives 0 and 32 gives -107.
        if (b0 >= 32 && b0 <= 246) {
            return b0 - 139;
        }
        if (b0 >= 247 && b0 <= 250) {
            // Two-byte forms: lead 248 with next byte 10 gives 108 + 256 + 10 = 374, and lead 251
            // with next byte 0 gives -108.
            return 108 + ((b0 - 247) << 8) + (0xFF & source.byteAt(pos));
        } else if (b0 >= 251 && b0 <= 254) {
            return -108 - ((b0 - 251) << 8) - (0xFF & source.byteAt(pos));
        } else if (b0 == 28) {
            return (0xFF & source.byteAt(pos++)) << 8 | (0xFF & source.byteAt(pos));
        } else if (b0 == 29) {
            return (0xFF & source.byteAt(pos++)) << 24
                    | (0xFF & source.byteAt(pos++)) << 16
                    | (0xFF & source.byteAt(pos++)) << 8
                    | (0xFF & source.byteAt(pos));
        } else
            return 0;
    }

    /**
     * Returned lengths include the lead byte.
     */
    private static int operandSize(int op) {
        if (op >= 247 && op <= 250 || op >= 251 && op <= 254)
            return 2;
        else if (op == 28)
            return 3;
        else if (op == 29)
            return 5;
        else
            return 1;
    }

    private int findOperator(int find) {
        int offset = 0;
        while (offset < this.source.length) {
            int offsetStart = offset;
            // Bytes of 28 and above start operands and are skipped; the first byte below 28 is the
            // entry's operator.
            while ((0xFF & (this.source.byteAt(offset))) >= 28) {
                if (this.source.byteAt(offset) == 30) {
                    // skip a real number operand, terminated by a 0xF nibble
                    offset++;
                    while (offset < this.source.length) {
                        byte b = this.source.byteAt(offset++);
                        if ((0xFF & b & 0xF) == 15 || ((0xFF & b) >>> 4) == 15)
                            break;
                    }

                } else {
                    offset += operandSize(0xFF & this.source.byteAt(offset));
                }
            }
            int op = 0xFF & this.source.byteAt(offset++);
            // Operator 12 is an escape: the next byte forms a two-byte operator stored as 0x100
            // plus that byte, so 12 followed by 7 matches 263.
            if (op == 12) {
                op = (0xFF & this.source.byteAt(offset++)) | 0x100;
            }
            if (op == find) {
                return offsetStart;
            }
        }
        return -1;
    }
}
