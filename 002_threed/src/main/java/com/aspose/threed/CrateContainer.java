/*
 * Holds the tables decoded from a crate: strings reached through an index table, field and
 * field-set lists, specs, and element nodes with a root. resolveString turns a plain String or a
 * typed value into text, and getString maps an index through stringIndexes into strings. addNode
 * numbers nodes in the order they are added.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class CrateContainer
{
    /**
     * Both lookups are bounds-checked. With stringIndexes {2} and three strings, getString(0)
     * yields strings[2]. getString(1), or a stored index of 3, yields an empty string instead of
     * throwing.
     */
    public final String getString(int index)
    {
        if (index < 0 || index >= this.stringIndexes.length)
            return "";
        int stringIndex = this.stringIndexes[index];
        if (stringIndex < 0 || stringIndex >= this.strings.length)
            return "";
        return this.strings[stringIndex];
    }
    ArrayList<ElementNode> nodes;
    ArrayList<SpecEntry> specs;
    ArrayList<UsdCrateField> fieldList;
    ArrayList<UsdCrateField> fieldSets;

    String[] strings;
    int[] stringIndexes;

    ElementNode rootNode;
    int nodeCount;

    /**
     * Positions count up from zero in call order. Any node added with index 0 becomes rootNode, so
     * a later one replaces an earlier one.
     */
    final ElementNode addNode(String part, int index)
    {
        ElementNode nd = new ElementNode(this, part, index);
        nd.position = nodeCount++;
        if (index == 0)
        {
            rootNode = nd;
        }
        nodes.add(nd);
        return nd;
    }

    /**
     * Null comes back as null. A kind 11 index out of range, any other kind, and values that are
     * neither strings nor integers all reach the ImportException, which is rethrown unchecked.
     */
    final String resolveString(Object pathOrToken)
    {
        if (pathOrToken == null)
            return null;
        try
        {
            if(pathOrToken instanceof String)
            {
                return (String)pathOrToken;
            }
            if (pathOrToken instanceof TypedValue)
            {
                TypedValue value = (TypedValue) pathOrToken;
                if (value.getValue() instanceof String)
                {
                    return (String) value.getValue();
                }
                if (PathUtils.isInteger(value.getValue()))
                {
                    int i = PathUtils.asInteger(value.getValue());
                    // kind 10 goes through stringIndexes, kind 11 indexes strings directly
                    if (value.getKind() == 10)
                    {
                        return this.getString(i);
                    }
                    if (value.getKind() == 11 && i < this.strings.length && i >= 0)
                        return this.strings[i];
                }
            }
            throw new ImportException("Incorrect crate string value to unpack");
        }
        catch (ImportException e)
        {
            throw new RuntimeException(e);
        }
    }

    public CrateContainer()
    {
        try
        {
            this.nodes = new ArrayList<ElementNode>();
            this.specs = new ArrayList<SpecEntry>();
            this.fieldList = new ArrayList<UsdCrateField>();
            this.fieldSets = new ArrayList<UsdCrateField>();
        }
        catch (Exception myException)
        {
            throw new RuntimeException(myException);
        }

    }
}
