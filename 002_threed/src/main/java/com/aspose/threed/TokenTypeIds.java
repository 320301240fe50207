/*
 * Holds seven int token-type codes, all zero until set, which TokenParser.configure fills in.
 * TokenParser.readToken tags its tokens with them: valueA for end of input, valueB for blanks,
 * valueC for integers, valueD for numbers with a fraction or exponent, valueF for quoted strings
 * and valueG for names. Equality, hashing, clone and copyFrom each cover all seven fields.
 */
package com.aspose.threed;

import java.io.Serializable;

final class TokenTypeIds implements Struct, Serializable
{
    public int valueA = 0;
    public int valueB = 0;
    public int valueC = 0;
    public int valueD = 0;
    public int valueE = 0;
    public int valueF = 0;
    public int valueG = 0;
    static final long serialVersionUID = 45546420L;

    /**
     * Sets only the three codes C, D and E; for example, setAll(13) gives valueC, valueD and
     * valueE the value 13 and leaves A, B, F and G unchanged.
     */
    public final void setAll(int value)
    {
        valueC = value;
        valueD = value;
        valueE = value;
    }

    public TokenTypeIds()
    {

    }

    /**
     * Backs clone and copies every field, so the clone equals the original.
     */
    private  TokenTypeIds(TokenTypeIds other)
    {
        valueA = other.valueA;
        valueB = other.valueB;
        valueC = other.valueC;
        valueD = other.valueD;
        valueE = other.valueE;
        valueF = other.valueF;
        valueG = other.valueG;
    }

    @java.lang.Override
    public final boolean equals(Object o)
    {
        // Returns false for null and for any object that is not a TokenTypeIds.
        if (!(o instanceof TokenTypeIds))
        {
            return false;
        }
        TokenTypeIds other = (TokenTypeIds)o;
        if (valueA != other.valueA)
        {
            return false;
        }
        if (valueB != other.valueB)
        {
            return false;
        }
        if (valueC != other.valueC)
        {
            return false;
        }
        if (valueD != other.valueD)
        {
            return false;
        }
        if (valueE != other.valueE)
        {
            return false;
        }
        if (valueF != other.valueF)
        {
            return false;
        }
        if (valueG != other.valueG)
        {
            return false;
        }
        return true;
    }

    @java.lang.Override
    public final int hashCode()
    {
        // Appends the fields in the same order that equals compares them, so equal instances
        // produce equal hashes.
        HashBuilder builder = new HashBuilder();
        builder.append(valueA);
        builder.append(valueB);
        builder.append(valueC);
        builder.append(valueD);
        builder.append(valueE);
        builder.append(valueF);
        builder.append(valueG);
        return builder.hashCode();
    }

    @java.lang.Override
    public final Object clone()
    {
        return new TokenTypeIds(this);
    }

    @java.lang.Override
    public final void copyFrom(Object o)
    {
        TokenTypeIds src = (TokenTypeIds)o;
        // A null source leaves this instance unchanged, while an argument of another type fails at
        // the cast above.
        if(src == null) return;
        this.valueA = src.valueA;
        this.valueB = src.valueB;
        this.valueC = src.valueC;
        this.valueD = src.valueD;
        this.valueE = src.valueE;
        this.valueF = src.valueF;
        this.valueG = src.valueG;
    }
}
