package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

//A simple Key-Value pair list
final class PropertyBag
{


    //property name->value
    public HashMap<String, Object> properties;

    /**
     * properties starts empty and is public, so callers edit it directly.
     */
    public PropertyBag()
    {
        new ArrayList<Object>();
        new HashMap<String, Object>();
        properties = new HashMap<String, Object>();
    }
}
