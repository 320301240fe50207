/*
 * Carries one token of FBX text as a type plus a StringBuilder reference, and starts as EOF with
 * no text. matches and notMatches compare a possibly null token's text with a string. equals and
 * hashCode look only at the text, and copies share the same StringBuilder.
 */
package com.aspose.threed;

import java.io.Serializable;

/** 
 A token of FBX text: its text and type.
*/
final class FbxToken implements Struct, Serializable {
    static final long serialVersionUID = -645619624L;

    public FbxToken()
    {
    }
    public StringBuilder text;
    public FbxTokenType type = FbxTokenType.EOF;

    @Override
    public final  void copyFrom(Object src)
    {
        this.assign((FbxToken) src);
    }

    /**
     * Keeps the given buffer itself, so later edits to that buffer show through this token; the
     * result is always true.
     */
    final boolean set(StringBuilder tokenBuffer, FbxTokenType tokenType)
    {
         this.text = tokenBuffer;
         this.type = tokenType;
         return true;
    }

    /**
     类似于foo == "bar"的写法，免去NPE。
    */
    public static boolean matches(FbxToken t, String v)
    {
        // A null token is compared as if it had null text.
        FbxToken token = t == null ? new FbxToken() : t.copy();
        return ValueHelpers.contentEquals(token.text, v);
    }

    /**
     类似于foo != "bar"的写法，被用于当foo可能为null的情形。
    */
    public static boolean notMatches(FbxToken t, String v)
    {
        FbxToken token = t == null ? new FbxToken() : t.copy();
        return ! ValueHelpers.contentEquals(token.text, v) ;
    }

    @Override
    public final boolean equals(Object o)
    {
        if(!(o instanceof FbxToken))
        {
            return false;
        }
        FbxToken lh = Struct.byVal((FbxToken)o);
        // Tokens of different types with equal text compare equal.
        return PathUtils.areEqual(this.text, lh.text);
    }

    @Override
    public final  String toString ( )
    {
        return String.format("%s %s", this.type, this.text);
    }

    private FbxToken(FbxToken other)
    {
        this.text = other.text;
        this.type = other.type;
    }

    private FbxToken copy()
    {
        return new FbxToken(this);
    }

    public final void assign(FbxToken source)
    {
        // A null source leaves this token unchanged.
        if(source == null)return;
        this.text = source.text;
        this.type = source.type;
    }

    @Override
    public final int hashCode()
    {
        // Needs text to be set; equal tokens hash alike because both use only the text.
        return this.text.hashCode();
    }

    @Override
    public final Object clone()
    {
        return this.copy();
    }
}
