/*
 * Parses signed decimal numbers from a StringBuilder into int, long and double results. Each
 * public method first calls setInput to reset the shared cursor fields, then reads an optional
 * sign and a run of digits. parseDouble goes on to an optional fraction after '.' and an optional
 * exponent after 'e' or 'E'. Parsing stops at the first character that does not fit, and the rest
 * of the builder is ignored.
 */
package com.aspose.threed;

final class NumberParser
{
    private StringBuilder text;
    private int endPos;
    private int pos;

    private void setInput(StringBuilder val)
    {
        endPos = val.length();
        pos = 0;
        text = val;
    }

    public final int parseInt(StringBuilder val)
    {
        setInput(val);
        int sign = readSign();
        long ret = readDigits();
        if (sign == -1)
        {
            // The digits are read as a long and then narrowed to int, so only the low 32 bits
            // survive; a lone "-" has no digits and gives 0.
            return (int)-ret;
        }
        return (int)ret;
    }

    public final long parseLong(StringBuilder val)
    {
        setInput(val);
        int sign = readSign();
        long ret = readDigits();
        if (sign == -1)
        {
            return -ret;
        }
        return ret;
    }

    public final double parseDouble(StringBuilder val)
    {
        setInput(val);
        int sign = readSign();
        // Example: "-1.5e2" gives sign -1, digits 1 and fraction 0.5, so value is 1.5; the
        // exponent 2 gives pow 100 and value 150, and the result is -150.0. With "e-2" the value
        // is divided instead, giving 0.015.
        double value = readDigits();
        if (pos < endPos && text.charAt(pos) == '.')
        {
            pos++;
            value += readFraction();
        }
        char c ;
        if (pos < endPos && ((c = text.charAt(pos)) == 'e' || c == 'E'))
        {
            pos++;
            int expSign = readSign();
            long expValue = readDigits();
            double pow;
            if ((pow = power(10, (int)expValue)) > -1e-32 && pow < 1e-32)
            {
                return 0.0;
            }
            else if (expSign == -1)
            {
                value /= pow;
            }
            else
            {
                value *= pow;
            }
        }
        if (sign == -1)
        {
            return -value;
        }
        return value;
    }

    private double readFraction()
    {
        double accum = 0;
        if (pos >= text.length())
        {
            return accum;
        }
        {

        char ch = text.charAt(pos);
        // Each further digit is worth a tenth of the one before it: the digits "25" add 2 × 0.1
        // and then 5 × 0.01, giving 0.25.
        double mult = .1;
        while (pos < endPos && isDigit(ch = text.charAt(pos)))
        {
            accum += (ch - '0') * mult;
            mult *= .1;
            pos++;
        }}
        return accum;
    }

    private int readSign()
    {
        char c ;
        // There must be a character at pos. On an empty builder, charAt throws
        // StringIndexOutOfBoundsException.
        if ((c = text.charAt(pos)) == '+' || c == '-')
        {
            pos++;
            if (c == '-')
            {
                return -1;
            }
        }
        //default to 1 
        return 1;
    }

    private long readDigits()
    {
        long accum = 0;
        char c ;
        while (pos < endPos && isDigit((c = text.charAt(pos))))
        {
            accum = accum * 10 + (c - '0');
            pos++;
        }
        return accum;
    }

    private static double power(int baseValue, int pow)
    {
        // power by repeated squaring
        double result = 1;
        double base = baseValue;
        // Each pass uses the lowest bit of pow and then squares base. For 10^5 (bits 101), the
        // first pass sets result to 10 and base to 100, the second squares base to 10^4, and the
        // third gives 10 × 10^4.
        while (pow != 0)
        {
            if ((pow & 1) == 1)
            {
                result *= base;
            }
            pow >>= 1;
            base *= base;
        }
        return result;
    }

    private static boolean isDigit(char ch)
    {
        return ch >= '0' && ch <= '9';
    }
}
