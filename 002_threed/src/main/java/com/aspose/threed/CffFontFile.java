/*
 * Turns glyphs of an OpenType font whose outlines sit in a CFF table into paths. loadFontTables
 * parses the CFF table plus the usual header, metrics and cmap tables. visitGlyph then runs the
 * glyph's Type 2 charstring as a small stack machine, emitting relative moveTo, lineTo, curveTo
 * and closePath calls on the PathBuilder. Numbers are pushed as they are read and consumed by the
 * next operator, which then empties the stack unless it is a subroutine call or return. visitGlyph
 * depends on the cff field, so loadFontTables must run first.
 */
package com.aspose.threed;

final class CffFontFile extends FontFile
{
    /**
     * Parsed CFF table, assigned in loadFontTables. visitGlyph reads its top dictionary items,
     * subroutine indexes and font dicts, so it is needed before any glyph is visited.
     */
    private CffFont cff;

    public CffFontFile()
    {
    }

    /**
     * Runs the charstring for glyph index, with every coordinate relative to the current point.
     * Most operators read operands from the bottom of the stack (index 0), but the moveto and
     * subroutine-call operators read from the top. endchar closes the path and returns at once,
     * even from inside a subroutine.
     */
    @Override
    final void visitGlyph(int index, PathBuilder path)
    {
        PathBuilder.Relative visitor = path.relative();
        FontDataReader data = this.cff.topDict.getItem(index);

        //  Set until the first moveto or hintmask; stem arguments left before the first hintmask still count as hints
        boolean instFirstStack = true;
        // Operand stack of 48 values. A push beyond that throws. Operators reset stackIndex to
        // zero rather than clearing the array.
        float[] stack = new float[48];
        int stackIndex = 0;
        // Readers of the calling charstrings. A call beyond ten levels throws, and return pops the
        // saved reader to resume the caller.
        FontDataReader[] subrStack = new FontDataReader[10];
        int subrNest = 0;
        // Starts as the font-wide local subroutines. If that is null while font dicts exist, the
        // first callsubr replaces it with the set looked up for this glyph index.
        BinaryIndex localSubrs = this.cff.localSubrs;
        // Number of stem hints so far, counted as operand pairs. It is used only to size the mask
        // bytes that are skipped.
        int hintcount = 0;
        // Rewind to the first byte: origin 0 is absolute, while seek(..., 1) elsewhere moves
        // relative to the current position.
        data.seek(0, 0);
        while (data.remaining() < data.length)
        {
            // Operators consume their operands, so the stack is emptied after the switch unless a
            // case clears this flag. Number pushes and subroutine call and return keep operands
            // for the next operator.
            boolean clearStack = true;
            // Mask to 0..255 so bytes above 127 do not come out negative and fall into the number
            // cases.
            int op = 0xFF & data.readByte();
            switch (op)
            {
                //  Escape(12)
                case 12:
                {
                    // Escape: the second byte selects the flex family, and any other escaped
                    // operator throws.
                    op = 0xFF & data.readByte();
                    switch (op)
                    {
                        //  hflex
                        case 34:
                        {
                            // checkStack throws when its condition is true, so hflex needs at
                            // least seven operands. Its two curves start and end on the same y:
                            // the first rises by dy2 and the second falls by the same amount.
                            checkStack(stackIndex < 7, "hflex");
                            float dx1 = stack[0];
                            float dx2 = stack[1];
                            float dy2 = stack[2];
                            float dx3 = stack[3];
                            float dx4 = stack[4];
                            float dx5 = stack[5];
                            float dx6 = stack[6];
                            visitor.curveTo(dx1, 0, dx2, dy2, dx3, 0);
                            visitor.curveTo(dx4, 0, dx5, -dy2, dx6, 0);
                            break;
                        }
                        //  flex
                        case 35:
                        {
                            // Twelve operands give both curves in full; a thirteenth, if present,
                            // is ignored.
                            checkStack(stackIndex < 13, "flex");
                            float dx1 = stack[0];
                            float dy1 = stack[1];
                            float dx2 = stack[2];
                            float dy2 = stack[3];
                            float dx3 = stack[4];
                            float dy3 = stack[5];
                            float dx4 = stack[6];
                            float dy4 = stack[7];
                            float dx5 = stack[8];
                            float dy5 = stack[9];
                            float dx6 = stack[10];
                            float dy6 = stack[11];
                            visitor.curveTo(dx1, dy1, dx2, dy2, dx3, dy3);
                            visitor.curveTo(dx4, dy4, dx5, dy5, dx6, dy6);
                            break;
                        }
                        //  hflex1
                        case 36:
                        {
                            checkStack(stackIndex < 9, "hflex1");
                            float dx1 = stack[0];
                            float dy1 = stack[1];
                            float dx2 = stack[2];
                            float dy2 = stack[3];
                            float dx3 = stack[4];
                            float dx4 = stack[5];
                            float dx5 = stack[6];
                            float dy5 = stack[7];
                            float dx6 = stack[8];
                            visitor.curveTo(dx1, dy1, dx2, dy2, dx3, 0);
                            // The closing dy cancels all earlier vertical movement so the flex
                            // ends level with its start: dy1 = 2, dy2 = 3, dy5 = 1 gives a final
                            // dy of -6.
                            visitor.curveTo(dx4, 0, dx5, dy5, dx6, -(dy1 + dy2 + dy5));
                            break;
                        }
                        //  flex1
                        case 37:
                        {
                            checkStack(stackIndex < 11, "flex1");
                            float dx1 = stack[0];
                            float dy1 = stack[1];
                            float dx2 = stack[2];
                            float dy2 = stack[3];
                            float dx3 = stack[4];
                            float dy3 = stack[5];
                            float dx4 = stack[6];
                            float dy4 = stack[7];
                            float dx5 = stack[8];
                            float dy5 = stack[9];
                            float dx6 = stack[10];
                            float dy6 = stack[10];

                            // The larger of the summed x and y displacements picks which end
                            // coordinate is derived. If |dx| wins, the end returns to the starting
                            // y via dy6 = -dy; otherwise it returns to the starting x via dx6 =
                            // -dx. Example: dx = 10, dy = 4 sets dy6 = -4.
                            float dx = dx1 + dx2 + dx3 + dx4 + dx5;
                            float dy = dy1 + dy2 + dy3 + dy4 + dy5;
                            if (Math.abs(dx) > Math.abs(dy))
                            {
                                dy6 = -dy;
                            }
                            else
                            {
                                dx6 = -dx;
                            }
                            visitor.curveTo(dx1, dy1, dx2, dy2, dx3, dy3);
                            visitor.curveTo(dx4, dy4, dx5, dy5, dx6, dy6);
                            break;
                        }
                        default:
                            throw new UnsupportedOperationException("Not implemented type 2 charstring instruction");
                    }
                    break;
                }
                //  Stem hints
                case 1:
                case 3:
                case 18:
                case 23:
                {
                    // Each stem is a pair of operands, so integer division counts hints and drops
                    // an odd operand: 5 operands add 2 hints.
                    hintcount += stackIndex / 2;
                    break;
                }
                //  Hint masks
                case 19:
                case 20:
                {
                    // Stem pairs left on the stack before the first mask count as hints too.
                    if (instFirstStack)
                    {
                        hintcount += stackIndex / 2;
                    }
                    // The mask bytes after the operator hold one bit per hint, rounded up to whole
                    // bytes. For example, 9 hints skip (7 + 9) / 8 = 2 bytes from the current
                    // position.
                    instFirstStack = false;
                    //  Skip the mask bytes
                    data.seek((7 + hintcount) / 8, 1);
                    break;
                }
                //  vmoveto
                case 4:
                {
                    instFirstStack = false;
                    checkStack(stackIndex <= 0, "vmoveto");
                    // The moveto operators take their values from the top of the stack, so an
                    // extra operand underneath is ignored.
                    visitor.moveTo(0, stack[stackIndex - 1]);
                    break;
                }
                //  rmoveto
                case 21:
                {
                    instFirstStack = false;
                    checkStack(stackIndex < 2, "rmoveto");
                    visitor.moveTo(stack[stackIndex - 2], stack[stackIndex - 1]);
                    break;
                }
                //  hmoveto
                case 22:
                {
                    instFirstStack = false;
                    checkStack(stackIndex <= 0, "hmoveto");
                    visitor.moveTo(stack[stackIndex - 1], 0);
                    break;
                }
                //  rlineto
                case 5:
                {
                    checkStack(stackIndex < 2, "rlineto");
                    // Operands are read as (dx, dy) pairs, one line each; an odd trailing value is
                    // dropped.
                    for (int i = 0; i + 1 < stackIndex; i = i + 2)
                    {
                        visitor.lineTo(stack[i], stack[i + 1]);
                    }
                    break;
                }
                //  hlineto
                case 6:
                {
                    checkStack(stackIndex <= 0, "hlineto");
                    // Lines alternate horizontal and vertical, starting horizontal; the body
                    // advances i once more per line. Three operands a, b, c give lineTo(a, 0),
                    // lineTo(0, b), lineTo(c, 0).
                    for (int i = 0; i < stackIndex; i++)
                    {
                        visitor.lineTo(stack[i++], 0);
                        if (i < stackIndex)
                            visitor.lineTo(0, stack[i]);
                        else break;
                    }
                    break;
                }
                //  vlineto
                case 7:
                {
                    // Same alternation as hlineto but starting vertical: a, b give lineTo(0, a)
                    // then lineTo(b, 0).
                    checkStack(stackIndex <= 0, "vlineto");
                    for (int i = 0; i < stackIndex; i++)
                    {
                        visitor.lineTo(0, stack[i++]);
                        if (i < stackIndex)
                            visitor.lineTo(stack[i], 0);
                        else break;
                    }
                    break;
                }
                //  rrcurveto
                case 8:
                {
                    checkStack(stackIndex < 6, "rrcurveto");
                    // Each group of six operands is one curve; operands beyond the last full group
                    // are dropped.
                    for (int i = 0; i + 5 < stackIndex; i = i + 6)
                    {
                        visitor.curveTo(
                                stack[i],
                                stack[i + 1],
                                stack[i + 2],
                                stack[i + 3],
                                stack[i + 4],
                                stack[i + 5]
                        );
                    }
                    break;
                }
                //  callsubr
                case 10:
                {
                    checkStack(stackIndex <= 0, "callsubr");
                    // The subroutine number is popped from the top, leaving the operands below it
                    // for the subroutine to use.
                    int subrIndex = (int) stack[--stackIndex];
                    if (subrNest >= 10)
                        throw new IllegalStateException("Subr stackoverflow");
                    // Resolved at most once per glyph and kept in the local variable for later
                    // calls.
                    if (null == localSubrs && this.cff.fontDicts != null)
                    {
                        localSubrs = this.cff.getCharString(index);
                    }
                    // Save the caller's reader at its current position so return resumes just
                    // after this operator.
                    subrStack[subrNest++] = data;
                    data = CffFont.getLocalSubr(localSubrs, subrIndex);
                    if (null == data)
                        throw new IllegalStateException("Cannot find specified subr");
                    // Each call starts the subroutine from its first byte.
                    data.seek(0, 0);
                    clearStack = false;
                    break;
                }
                //  callgsubr
                case 29:
                {
                    checkStack(stackIndex <= 0, "callgsubr");
                    int subrIndex = (int) stack[--stackIndex];
                    if (subrNest >= 10)
                        throw new IllegalStateException("Subr stackoverflow");
                    subrStack[subrNest++] = data;
                    data = CffFont.getLocalSubr(this.cff.globalSubrs, subrIndex);
                    if (null == data)
                        throw new IllegalStateException("Cannot find specified subr");
                    data.seek(0, 0);
                    clearStack = false;
                    break;
                }
                //  return
                case 11:
                {
                    // A return with no saved caller throws instead of reading on.
                    if (subrNest <= 0)
                        throw new IllegalStateException("Subr stack underflow");
                    data = subrStack[--subrNest];
                    clearStack = false;
                    break;
                }
                //  endchar
                case 14:
                    // Ends the glyph immediately, closing the contour, even while subroutine
                    // readers remain saved.
                    visitor.closePath();
                    return;
                //  vvcurveto
                case 26:
                //  hhcurveto
                case 27:
                {
                    checkStack(stackIndex < 4, op == 26 ? "vvcurveto" : "hhcurveto");
                    int i = 0;
                    float dBar = 0;
                    // An odd operand count means a leading extra value dBar, used only in the
                    // first curve: as dy1 for hhcurveto and as dx1 for vvcurveto. Example:
                    // hhcurveto with d, a, b, c, e gives curveTo(a, d, b, c, e, 0).
                    if (0 != (stackIndex & 1))
                    {
                        dBar = stack[i++];
                    }
                    for (; i + 3 < stackIndex; i = i + 4)
                    {
                        if (op == 27)
                        {
                            visitor.curveTo(stack[i], dBar, stack[i + 1], stack[i + 2], stack[i + 3], 0);
                        }
                        else
                        {
                            visitor.curveTo(dBar, stack[i], stack[i + 1], stack[i + 2], 0, stack[i + 3]);
                        }
                        // Later curves in the run start along the axis again.
                        dBar = 0;
                    }
                    break;
                }
                //  rcurveline
                case 24:
                {
                    checkStack(stackIndex < 8, "rcurveline");
                    int i = 0;
                    // Curves use every full group of six before the last two operands, which make
                    // the closing line. With 8 operands: one curve from 0..5, then
                    // lineTo(stack[6], stack[7]).
                    for (; i + 5 < stackIndex - 2; i = i + 6)
                    {
                        visitor.curveTo(
                                stack[i],
                                stack[i + 1],
                                stack[i + 2],
                                stack[i + 3],
                                stack[i + 4],
                                stack[i + 5]
                        );
                    }
                    checkStack(i + 1 >= stackIndex, "rcurveline");
                    visitor.lineTo(stack[i], stack[i + 1]);
                    break;
                }
                //  rlinecurve
                case 25:
                {
                    checkStack(stackIndex < 8, "rlinecurve");
                    int i = 0;
                    // Lines take pairs until six operands remain for the final curve. With 8
                    // operands: lineTo(stack[0], stack[1]), then a curve from 2..7.
                    for (; i + 1 < stackIndex - 6; i = i + 2)
                    {
                        visitor.lineTo(stack[i], stack[i + 1]);
                    }
                    checkStack(i + 1 >= stackIndex, "rlinecurve");
                    visitor.curveTo(
                            stack[i],
                            stack[i + 1],
                            stack[i + 2],
                            stack[i + 3],
                            stack[i + 4],
                            stack[i + 5]
                    );
                    break;
                }
                //  hvcurveto
                case 31:
                {
                    // Curves alternate between starting horizontal and ending vertical, and the
                    // reverse. When exactly five operands remain, the fifth is the final curve's
                    // extra end coordinate across the tangent; otherwise that coordinate is 0.
                    // Example: 4 operands a, b, c, d give curveTo(a, 0, b, c, 0, d).
                    checkStack(stackIndex < 4, "hvcurveto");
                    int i = 0;
                    for (; i + 3 < stackIndex; i = i + 4)
                    {
                        visitor.curveTo(
                                stack[i],
                                0,
                                stack[i + 1],
                                stack[i + 2],
                                stackIndex - i == 5 ? stack[i + 4] : 0,
                                stack[i + 3]
                        );
                        i += 4;
                        if (i + 3 >= stackIndex)
                        {
                            break;
                        }
                        visitor.curveTo(
                                0,
                                stack[i],
                                stack[i + 1],
                                stack[i + 2],
                                stack[i + 3],
                                stackIndex - i == 5 ? stack[i + 4] : 0
                        );
                    }
                    break;
                }
                //  vhcurveto
                case 30:
                {
                    // Mirror of hvcurveto, starting with a vertical tangent: 4 operands a, b, c, d
                    // give curveTo(0, a, b, c, d, 0).
                    checkStack(stackIndex < 4, "vhcurveto");
                    int i = 0;
                    for (; i + 3 < stackIndex; i = i + 4)
                    {
                        visitor.curveTo(
                                0,
                                stack[i],
                                stack[i + 1],
                                stack[i + 2],
                                stack[i + 3],
                                stackIndex - i == 5 ? stack[i + 4] : 0
                        );
                        i += 4;
                        if (i + 3 >= stackIndex)
                        {
                            break;
                        }
                        visitor.curveTo(
                                stack[i],
                                0,
                                stack[i + 1],
                                stack[i + 2],
                                stackIndex - i == 5 ? stack[i + 4] : 0,
                                stack[i + 3]
                        );
                    }
                    break;
                }
                default:
                {
                    float value;
                    if (op == 255)
                    {
                        // 255 prefixes a 32-bit 16.16 fixed-point number: 0x00018000 reads as 1.5.
                        value = data.readInt() / 65536.0f;
                    }
                    else if (op == 28 || op >= 32)
                    {
                        // Step back one byte so readType2CharStringInteger sees the lead byte that
                        // selects the encoding.
                        data.seek(-1, 1);
                        value = readType2CharStringInteger(data);
                    }
                    else
                        throw new UnsupportedOperationException("Unsupported type 2 charstring operator");
                    //  Push the number to the stack
                    if (stackIndex >= 48)
                        throw new IllegalStateException("Charstring stackoverflow");
                    // The push keeps the stack for the next operator; a 49th entry throws just
                    // before this.
                    stack[stackIndex++] = value;
                    clearStack = false;
                }
            }
            if (clearStack)
                stackIndex = 0;
        }
    }

    /**
     * Throws when condition is true, so callers pass the failure test (too few operands) and the
     * operator name for the message.
     */
    private static void checkStack(boolean condition, String op)
    {
        if (condition)
            throw new IllegalStateException(String.format("%s stack error", op));
    }

    /**
     * Decodes one charstring integer by its lead byte. 32..246 is a single byte minus 139 (32
     * gives -107, 139 gives 0). 247..250 and 251..254 add a second byte for magnitudes 108..1131.
     * 28 reads a 16-bit value. The result passes through a short, so it stays within
     * -32768..32767.
     */
    private static float readType2CharStringInteger(FontDataReader data)
    {
        byte b0 = data.readByte();
        int v0 = 0xFF & b0;
        short b1;
        if (v0 >= 32 && v0 <= 246)
            b1 = (short) (v0 - 139);
        else if (v0 >= 247 && v0 <= 250)
        {
            byte b2 = data.readByte();
            // Subtraction binds tighter than the shift, so this is (v0 - 247) * 256 + b2 + 108:
            // lead 247 with 0 gives 108, lead 250 with 255 gives 1131.
            b1 = (short) ((v0 - 247 << 8) + (0xFF & b2) + 108);
        }
        else if (v0 >= 251 && v0 <= 254)
        {
            byte b2 = data.readByte();
            // Negative counterpart: lead 251 with 0 gives -108, lead 254 with 255 gives -1131.
            b1 = (short) (-(v0 - 251 << 8) - (0xFF & b2) - 108);
        }
        else if (b0 == 28)
        {
            short s;
            s = data.readUShort();
            // Keeps 16 bits, so read values above 32767 come out negative: 0xFFFF gives -1.
            b1 = (short) (0xFFFF & s);
        }
        else if (b0 == 29)
        {
            // A 32-bit read narrowed to its low 16 bits.
            b1 = (short) data.readInt();
        }
        else
            b1 = (short) (0xFF & b0);
        return b1;
    }

    /**
     * Opens and parses the CFF table first and stores it in cff. head, vhea, hhea, maxp and cmap
     * are each read only when found, through the reader that seekTable returns. The CFF lookup is
     * the only one passed on without a null check.
     */
    final void loadFontTables(FontFile.FontParser fp)
    {
        FontFile.FontParser.TableRecord headerTable;
        FontFile.FontParser.TableRecord maxpTable;
        FontFile.FontParser.TableRecord vertTable;
        FontFile.FontParser.TableRecord horiTable;
        FontFile.FontParser.TableRecord cmapTable;
        FontDataReader cffTable = fp.openTable(fp.findTable("CFF "));
        this.cff = new CffFont.CffFontBuilder(cffTable).parse();
        maxpTable = fp.findTable("maxp");
        vertTable = fp.findTable("vhea");
        horiTable = fp.findTable("hhea");
        headerTable = fp.findTable("head");
        if (null != headerTable)
            readFontHeader(fp.seekTable(headerTable));
        if (null != vertTable)
            readVerticalHeader(fp.seekTable(vertTable));

        if (null != horiTable)
        {
            readHorizontalHeader(fp.seekTable(horiTable));
        }

        if (null != maxpTable)
        {
            FontDataReader maxpReader = fp.seekTable(maxpTable);
            int version = maxpReader.readInt();
            int numGlyphs = maxpReader.readUShort();
        }
        cmapTable = fp.findTable("cmap");
        if (null != cmapTable)
            readCmap(fp.seekTable(cmapTable));
    }
}
