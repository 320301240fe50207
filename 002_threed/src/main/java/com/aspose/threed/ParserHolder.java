/*
 * Its constructor accepts a CornerTable but stores nothing, so instances hold no state.
 */
package com.aspose.threed;

final class ParserHolder
{
    public ParserHolder(CornerTable corner)
    {
    }
}
