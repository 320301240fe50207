/*
 * Mutable holder of a named constellation: an id that starts at 0, and an ordered list of child
 * instances.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class AmfConstellation
{
    public String name;
    public int id = 0;
    public ArrayList<AmfInstance> children = new ArrayList<AmfInstance>();
}
