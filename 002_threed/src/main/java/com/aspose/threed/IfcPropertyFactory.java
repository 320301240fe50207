/*
 * Maps IFC property and quantity entities to simple values while a file is parsed. Property sets
 * and element quantities come back as StepTypedValue wrappers that hold their full argument
 * arrays. Each single property or quantity becomes a name/value pair, so the relationship handler
 * can later unpack them and attach them to nodes.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

final class IfcPropertyFactory extends IfcBaseParser
{
    @Override
    public final Object resolveEntity(String name, int original, boolean fromBlockEnd) throws IOException, ParseException
    {
        ArrayList args;
        if ("IFCPROPERTYSET".equals(name))
        {
            args = this.readList();
            // The whole argument list is kept so the relationship handler can find the member
            // properties by position.
            return new StepTypedValue(name, args.toArray(new Object[args.size()]));
        }
        else if ("IFCPROPERTYSINGLEVALUE" == name || ("IFCPROPERTYSINGLEVALUE".equals(name)))
        {
            args = readList();
            // Slot 0 is the property name and slot 2 is its value; slot 1 is skipped.
            return Tuple2.pair((String)args.get(0), args.get(2));
        }
        else if ("IFCPROPERTYENUMERATEDVALUE" == name || ("IFCPROPERTYENUMERATEDVALUE".equals(name)))
        {
            args = this.readList();
            return Tuple2.pair((String)args.get(0), args.get(2));
        }
        else if ("IFCPROPERTYENUMERATION" == name || ("IFCPROPERTYENUMERATION".equals(name)))
        {
            // Enumeration definitions are skipped through ignoreElement and produce no name/value
            // pair.
            return this.ignoreElement("IFCPROPERTYENUMERATION");
        }
        else if ("IFCCOMPLEXPROPERTY" == name || ("IFCCOMPLEXPROPERTY".equals(name)))
        {
            args = readList();
            String propertyName = (String)args.get(0);
            HashMap values = new HashMap();
            // Slot 3 must be an array of name/value pairs, which go into a map; when two pairs
            // share a name, the later one wins. The result pairs the complex property's name with
            // that map.
            Object[] pairs = (Object[])args.get(3);
            for (int i = 0; i < pairs.length; i++) values.put((String)((Tuple2)pairs[i]).getFirst(), ((Tuple2)pairs[i]).getSecond());
            return Tuple2.pair(propertyName, values);
        }
        else if ("IFCELEMENTQUANTITY".equals(name))
        {
            args = this.readList();
            return new StepTypedValue(name, args.toArray(new Object[args.size()]));
        }
        else if ("IFCQUANTITYVOLUME" == name || ("IFCQUANTITYVOLUME".equals(name)))
        {
            args = readList();
            // For every quantity kind, the value is taken from slot 3 rather than slot 2 as for
            // properties.
            return Tuple2.pair((String)args.get(0), args.get(3));
        }
        else if ("IFCQUANTITYAREA" == name || ("IFCQUANTITYAREA".equals(name)))
        {
            args = readList();
            return Tuple2.pair((String)args.get(0), args.get(3));
        }
        else if ("IFCQUANTITYLENGTH" == name || ("IFCQUANTITYLENGTH".equals(name)))
        {
            args = readList();
            return Tuple2.pair((String)args.get(0), args.get(3));
        }
        else if ("IFCQUANTITYCOUNT" == name || ("IFCQUANTITYCOUNT".equals(name)))
        {
            args = this.readList();
            return Tuple2.pair((String)args.get(0), args.get(3));
        }
        return UNHANDLED;
    }
}
