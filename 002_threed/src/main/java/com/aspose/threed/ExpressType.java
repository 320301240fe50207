/*
 * Describes one type in an EXPRESS-style schema and renders it back as schema text. Which fields
 * matter depends on kind: named kinds use name, aggregates use elementType and the bounds,
 * OPTIONAL uses elementType, and SELECT uses the members given to setMembers. toString recurses
 * through elementType, so nested aggregates print inside one another.
 */
package com.aspose.threed;

final class ExpressType
{    
    public final String getName()
    {
        return this.name;
    }

    private String name;

    public final ExpressType getUnderlyingType()
    {
        return this.underlyingType;
    }

    public final void setUnderlyingType(ExpressType value)
    {
        this.underlyingType = value;
    }

    private ExpressType underlyingType;

    public final ExpressTypeKind getKind()
    {
        return this.kind;
    }

    public final void setKind(ExpressTypeKind value)
    {
        this.kind = value;
    }

    private ExpressTypeKind kind = ExpressTypeKind.REAL;
    private int lowerBound;
    /**
     * A null upper bound marks an aggregate with no upper limit, and it prints as "?".
     */
    private Integer upperBound;
    private String[] members;

    public final void setMembers(String[] value)
    {
        this.members = value;
    }

    private ExpressType elementType;

    public final ExpressType getElementType()
    {
        return this.elementType;
    }

    public final void setElementType(ExpressType value)
    {
        this.elementType = value;
    }

    private boolean flag;

    public final boolean isFlag()
    {
        return this.flag;
    }

    public final void setFlag(boolean value)
    {
        this.flag = value;
    }

    public ExpressType(String name, ExpressTypeKind kind)
    {
        this.name = name;
        this.kind = kind;
    }

    /**
     * Aggregate and OPTIONAL types are built here. name stays null, so these kinds print from
     * their element type rather than from a name.
     */
    public ExpressType(ExpressTypeKind kind, ExpressType elementType, int lowerBound, Integer upperBound)
    {
        this.kind = kind;
        this.elementType = elementType;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.elementType = elementType;
    }

    @Override
    public final String toString()
    {
        // underlyingType and flag play no part in the text. A kind not handled below throws
        // IllegalStateException.
        switch (this.kind)
        {
            case REAL:
                return "REAL";
            case INTEGER:
                return "INTEGER";
            case LOGICAL:
                return "LOGICAL";
            case BOOLEAN:
                return "BOOLEAN";
            case STRING:
                return "STRING";
            case SET:
                return this.describeAggregate("SET");
            case LIST:
                return this.describeAggregate("LIST");
            case ARRAY:
                return this.describeAggregate("ARRAY");
            case OPTIONAL:
                return "OPTIONAL " + this.elementType.toString();
            case ENTITY:
            case ENUMERATION:
            case ALIAS:
                return this.name;
            case SELECT:
                // members must be set before this runs, because the loop reads its length. Members
                // A and B print as "(A, B)".
                StringBuilder sb = new StringBuilder();
                sb.append("(");
                for (int i = 0; i < this.members.length; i++)
                {
                    if (i > 0)
                    {
                        sb.append(", ");
                    }
                    sb.append(this.members[i]);
                }
                sb.append(")");
                return sb.toString();
            default:
                throw new IllegalStateException();
        }
    }

    private String describeAggregate(String title)
    {
        StringBuilder sb = new StringBuilder();
        // A lower bound of 1, no upper bound and a REAL element give "LIST [1:?] OF REAL" when
        // called with "LIST". An upper bound of 3 gives "[1:3]" instead.
        String range = "[" + this.lowerBound + ":";
        if (this.upperBound != null)
        {
            range += this.upperBound;
        }
        else
        {
            range += "?";
        }
        range += "]";
        sb.append(title).append(" ").append(range).append(" OF ").append(this.elementType.toString());
        return sb.toString();
    }
}
