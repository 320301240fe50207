/*
 * Describes one element of a PLY header as an index and an ordered list of properties. addProperty
 * appends each property and gives it a semantic based on its name, so vertex positions, normals,
 * colours, texture coordinates and face index lists can be recognised later. Name checks are exact
 * and case-sensitive.
 */
package com.aspose.threed;

import java.util.ArrayList;

/** 
 The element descriptor within the PLY.

*/
final class PlyElement
{
    private int index;
    public final int getIndex()
    {
        return index;
    }
    public final void setIndex(int value)
    {
        index = value;
    }

    /** 
     The properties of the element.

    */
    public ArrayList<PlyProperty> properties = new ArrayList<PlyProperty>();

    /**
     * Properties keep the order in which they were added. A name that matches no rule leaves the
     * property's semantic unchanged.
     */
    public final void addProperty(PlyProperty property)
    {
        properties.add(property);
        String name = property.getName();
        if ("x".equals(name))
        {
            property.setSemantic(PlySemantic.POSITIONX);
        }
        else if ("y".equals(name))
        {
            property.setSemantic(PlySemantic.POSITIONY);
        }
        else if ("z".equals(name))
        {
            property.setSemantic(PlySemantic.POSITIONZ);
        }
        else if ("nx".equals(name))
        {
            property.setSemantic(PlySemantic.NORMALX);
        }
        else if ("ny".equals(name))
        {
            property.setSemantic(PlySemantic.NORMALY);
        }
        else if ("nz".equals(name))
        {
            property.setSemantic(PlySemantic.NORMALZ);
        }
        else if ("red".equals(name) || "diffuse_red".equals(name))
        {
            // "red" is a colour channel, while the single letter "r" below is the third texture
            // coordinate.
            property.setSemantic(PlySemantic.COLORR);
        }
        else if ("diffuse_green".equals(name) || "green".equals(name))
        {
            property.setSemantic(PlySemantic.COLORG);
        }
        else if ("diffuse_blue".equals(name) || "blue".equals(name))
        {
            property.setSemantic(PlySemantic.COLORB);
        }
        else if ("alpha".equals(name))
        {
            property.setSemantic(PlySemantic.COLORA);
        }
        else if ("s".equals(name) || "u".equals(name))
        {
            property.setSemantic(PlySemantic.TEXCOORDU);
        }
        else if ("t".equals(name) || "v".equals(name))
        {
            property.setSemantic(PlySemantic.TEXCOORDV);
        }
        else if ("r".equals(name) || "w".equals(name))
        {
            property.setSemantic(PlySemantic.TEXCOORDW);
        }
        else if ("vertex_index".equals(name) || "vertex_indices".equals(name) || "face".equals(name) || "polygon".equals(name))
        {
            // An index-like name only becomes POLYGON when the property is a list; a scalar with
            // that name keeps its semantic.
            if (property.isList())
            {
                property.setSemantic(PlySemantic.POLYGON);
            }
        }
        else
        {
            // A list property whose name contains "tex" is taken as texture coordinates.
            boolean possibleTexCoord = property.getName() != null && property.getName().contains("tex");
            // The "tex" match applies only to names that matched no earlier rule. For example, a
            // list named "texcoord" becomes TEXCOORD, while a scalar named "tex_u" is left
            // unchanged.
            if (possibleTexCoord)
            {
                if (property.isList())
                {
                    property.setSemantic(PlySemantic.TEXCOORD);
                }
            }
        }
    }

}
