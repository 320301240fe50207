/*
 * Recognises STEP-family text by its header. It lexes the first bytes of the file, requires the
 * ISO-10303-21 marker and the HEADER section, then scans the header tokens for FILE_SCHEMA and
 * sorts the schema name into IFC, STEP or no match. The file name's extension decides only when
 * the scan ends without a schema decision: at ENDSEC, at a type-0 token or on a ParseException.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

final class StepFormatDetector implements FormatDetector
{
    @Override
    public final FileFormat detect(String fileName, byte[] startBytes) throws IOException, ParseException
    {
        ExpressLexer lexer = new ExpressLexer(new MemoryStream(startBytes));
        // These opening checks sit outside the try. A ParseException here reaches the caller, and
        // a failed match returns null without looking at the extension.
        if (!lexer.acceptText(15, "ISO-10303-21"))
        {
            return null;
        }
        if (!lexer.accept(21))
        {
            return null;
        }
        if (!lexer.acceptText(15, "HEADER"))
        {
            return null;
        }
        if (!lexer.accept(21))
        {
            return null;
        }
        TokenParser.Token tk;
        try
        {
            while (true)
            {
                tk = lexer.nextToken();
                if (TokenParser.Token.matchesText(tk, "ENDSEC"))
                {
                    break;
                }
                // A token of type 0 ends the scan the same way ENDSEC does, falling through to the
                // extension check.
                if (tk.type == 0)
                {
                    break;
                }
                if (tk.type == 15)
                {
                    if (TokenParser.Token.matchesText(tk, "FILE_SCHEMA"))
                    {
                        if (!lexer.accept(5))
                        {
                            return null;
                        }
                        if (!lexer.accept(5))
                        {
                            return null;
                        }
                        // If the schema token cannot be read, scanning carries on with the next
                        // token.
                        if (lexer.readTokenInto(7, tk))
                        {
                            //Found the schema
                            String str = tk.toString();
                            if (str.length() == 0)
                            {
                                return null;
                            }
                            // For "'IFC2X3'", reading starts at 1 with a length of 8 minus 2,
                            // giving IFC2X3. A space cuts the name short: for "'IFC4 X'" the
                            // space's index 5 becomes the length, substring(1, 6) is "IFC4 ", and
                            // trim leaves IFC4.
                            int start = 0;
                            int len = str.length();
                            if (str.charAt(0) == '\'')
                            {
                                start++;
                                len--;
                            }
                            if (str.charAt(str.length() - 1) == '\'')
                            {
                                len--;
                            }
                            int tmp;
                            if ((tmp = str.indexOf(' ')) != -1)
                            {
                                len = tmp;
                            }
                            str = str.substring(start, start + len).trim();
                            // Names are compared exactly and case-sensitively. A schema in neither
                            // list returns null at once instead of falling back to the extension.
                            if (!"IFC2X3".equals(str) && !"IFC2X_FINAL".equals(str) && !"IFC20_LONGFORM".equals(str) && !"IFC2X2_FINAL".equals(str) && !"IFC4".equals(str) && !"IFC4X1".equals(str) && !"IFC4X2".equals(str) && !"IFC4X3_RC1".equals(str) && !"IFC4X3_RC2".equals(str) && !"IFC4X3_RC3".equals(str) && !"IFC4X3_RC4".equals(str))
                            {
                                if (!"AUTOMOTIVE_DESIGN".equals(str) && !"AP242_MANAGED_MODEL_BASED_3D_ENGINEERING_MIM_LF".equals(str) && !"CONFIGURATION_CONTROL_3D_DESIGN_ED2_MIM_LF".equals(str))
                                {
                                    return null;
                                }
                                else
                                {
                                    return FileFormat.STEP;
                                }
                            }
                            else
                            {
                                return FileFormat.IFC;
                            }
                        }
                    }
                }
            }
        }
        catch (ParseException ignored)
        {
            // Note: we ignore the exception here, run as if we didn't get any detect result.
        }

        //Validate the extension
        if (fileName != null)
        {
            // The extension test ignores case, so a name ending in .STP is detected as STEP.
            String ext = com.aspose.threed.utils.AsposeUtils.getExtension(fileName);

            if (ext.compareToIgnoreCase(".ifc") == 0)
                return FileFormat.IFC;
            if (ext.compareToIgnoreCase(".stp") == 0)
                return FileFormat.STEP;
            if (ext.compareToIgnoreCase(".step") == 0)
                return FileFormat.STEP;
        }

        return null;
    }
}
