/*
 * Carries the packed words and operand names that OpcodeWriter.build produces.
 */
package com.aspose.threed;

final class ParsedFaces
{
    public int[] indices;
    public String[] names;
    
    public ParsedFaces(final int[] indices, final String[] names) {
        this.indices = indices;
        this.names = names;
    }
}
