/*
 * Pairs a type code with a parsed value and serves as the unit XTokenStream and XFileReader pass
 * around and push back. Equality and hashing look at both fields, clone and copyFrom copy both
 * fields, and toString renders the type as a readable label followed by the value.
 */
package com.aspose.threed;

import java.io.Serializable;

final class XToken
    implements Struct, Serializable
{
    /**
     * Java serialization compares this number when reading the object back.
     */
    static final long serialVersionUID = -1414807628L;

    public XToken()
    {
    }

    /**
     * Copies the value reference, not the object it points to; clone uses it.
     */
    private XToken(XToken s)
    {
        type = s.type;
        value = s.value;
    }

    public void assign(XToken s)
    {
        // A null source is ignored, leaving both fields as they were.
        if (s == null)
        {
            return;
        }
        type = s.type;
        value = s.value;
    }

    public int type;
    public Object value;

    @Override
    public final int hashCode()
    {
        // Mixes the same two fields that equals compares.
        HashCodeBuilder eh;
        (eh = new HashCodeBuilder()).append(type);
        eh.append(value);
        return eh.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof XToken))
        {
            return false;
        }
        XToken s = (XToken)obj;
        if (type != s.type)
        {
            return false;
        }
        return FileExtensions.objectsEqual(value, s.value);
    }

    @Override
    public final Object clone()
    {
        return new XToken(this);
    }

    @Override
    public final void copyFrom(Object o)
    {
        // A non-XToken argument fails the cast with ClassCastException; null passes the cast and
        // is then ignored by assign.
        assign((XToken)o);
    }

    @Override
    public String toString()
    {
        Object args[] = new Object[2];
        String s;
        // Case labels are decimal while the reader uses hex: 42 is 0x2a float, 52 is 0x34 array,
        // 31 is 0x1f template, 16191 is 0x3f3f end of input, 103 is 0x67 comment.
        switch(type)
        {
        case 51: // '3'
            s = "CString";
            break;

        case 17: // '\021'
            s = "CAngle";
            break;

        case 16: // '\020'
            s = "OAngle";
            break;

        case 45: // '-'
            s = "UChar";
            break;

        case 44: // ','
            s = "Char";
            break;

        case 50: // '2'
            s = "Unicode";
            break;

        case 41: // ')'
            s = "DWord";
            break;

        case 5: // '\005'
            s = "GUID";
            break;

        case 43: // '+'
            s = "Double";
            break;

        case 3: // '\003'
            s = "Integer";
            break;

        case 15: // '\017'
            s = "CBracket";
            break;

        case 14: // '\016'
            s = "OBracket";
            break;

        case 13: // '\r'
            s = "CParen";
            break;

        case 12: // '\f'
            s = "OParen";
            break;

        case 48: // '0'
            s = "Void";
            break;

        case 49: // '1'
            s = "LPSTR";
            break;

        case 2: // '\002'
            s = "String";
            break;

        case 46: // '.'
            s = "SWord";
            break;

        case 11: // '\013'
            s = "CBrace";
            break;

        case 10: // '\n'
            s = "OBrace";
            break;

        case 52: // '4'
            s = "Array";
            break;

        case 47: // '/'
            s = "SDWord";
            break;

        case 40: // '('
            s = "Word";
            break;

        case 1: // '\001'
            s = "Name";
            break;

        case 102: // 'f'
            s = "Blanks";
            break;

        case 31: // '\037'
            s = "Template";
            break;

        case 19: // '\023'
            s = "Comma";
            break;

        case 103: // 'g'
            s = "Comment";
            break;

        case 0: // '\0'
            s = "undefined";
            break;

        case 16191: 
            s = "eof";
            break;

        // The tokenizer maps both ';' and ',' to 20, so a comma token also prints as Semicolon.
        case 20: // '\024'
            s = "Semicolon";
            break;

        case 42: // '*'
            s = "Float";
            break;

        case 7: // '\007'
            s = "FloatList";
            break;

        case 18: // '\022'
            s = "Dot";
            break;

        case 6: // '\006'
            s = "IntegerList";
            break;

        default:
            s = "error-x-token";
            break;
        }
        args[0] = s;
        args[1] = value;
        // Prints the label then the value, e.g. type 3 with value 42 gives Integer 42; a null
        // value prints as null.
        return String.format("%s %s", args);
    }
}
