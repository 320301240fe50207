/*
 * Applies IFC relationship entities to objects that earlier parsing has already built. Property
 * and quantity relations copy name/value pairs onto the nodes behind each target entity.
 * Containment and aggregation relations push child entities into their parent entity, and group
 * assignment fills a Group with groups and nodes. Relations with no supported content return null,
 * and unknown names return UNHANDLED.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

final class IfcRelationshipFactory extends IfcBaseParser
{
    @Override
    public final Object resolveEntity(String name, int original, boolean fromBlockEnd) throws IOException, ParseException
    {
        ArrayList args;
        if ("IFCRELFILLSELEMENT" == name || ("IFCRELFILLSELEMENT".equals(name)))
        {
            // The source and destination slots are read, but nothing is built and the relation
            // yields null.
            args = readList();
            Object sourceObj = args.get(4);
            Object destObj = args.get(5);
            return null;
        }
        else if ("IFCRELVOIDSELEMENT" == name || ("IFCRELVOIDSELEMENT".equals(name)))
        {
            return null;
        }
        else if ("IFCRELDEFINESBYPROPERTIES" == name || ("IFCRELDEFINESBYPROPERTIES".equals(name)))
        {
            args = this.readList();
            // Slot 4 lists the target objects and slot 5 holds the definition, which is used only
            // if it is a StepTypedValue produced by the property handler.
            Object[] targets = (Object[])args.get(4);
            StepTypedValue st = (args.get(5)) instanceof StepTypedValue ? (StepTypedValue)(args.get(5)) : null;
            if (st != null)
            {
                if (FileExtensions.areEqual(st.name, "IFCPROPERTYSET"))
                {
                    // In a property set, the pairs sit in argument slot 4 of the wrapper. Every
                    // pair is applied to every target, and null entries are skipped.
                    Object[] properties = (st.args[4]) instanceof Object[] ? (Object[])(st.args[4]) : null;
                    for (Object o : targets){
                        for (int i = 0; i < properties.length; i++)
                        {
                            Tuple2 property = (Tuple2)properties[i];
                            if (property == null) continue;
                            setPropertyValue(o, (String)property.getFirst(), property.getSecond());
                        }
                    }
                    return null;
                }
                if (FileExtensions.areEqual(st.name, "IFCELEMENTQUANTITY"))
                {
                    st = (StepTypedValue)args.get(5);
                    Object quantityName = st.args[2];
                    // For element quantities, the pairs sit in slot 5 of the wrapper instead, and
                    // each one is applied to every target in the same way.
                    Object[] properties = (Object[])st.args[5];
                    for (Object o : targets){
                        for (int i = 0; i < properties.length; i++)
                        {
                            Tuple2 property = (Tuple2)properties[i];
                            if (property == null) continue;
                            setPropertyValue(o, (String)property.getFirst(), property.getSecond());
                        }
                    }
                    return null;
                }
            }
            // Definitions of any other kind are skipped through ignoreElement.
            return this.ignoreElement("IFCRELDEFINESBYPROPERTIES");
        }
        else if ("IFCRELCONTAINEDINSPATIALSTRUCTURE" == name || ("IFCRELCONTAINEDINSPATIALSTRUCTURE".equals(name)))
        {
            A3DObject objectDefinition = null;
            // This branch reads the fields one at a time instead of using readList, calling
            // readToken(8) between them. The order of these reads must match the field order in
            // the file.
            this.readOptionalString();
            this.readToken(8);
            this.readAnyValue();
            this.readToken(8);
            String relationName = this.readOptionalString();
            this.readToken(8);
            this.readOptionalString();
            if (objectDefinition != null)
            {
                objectDefinition.setName(relationName);
            }
            this.readToken(8);
            // The fourth field read holds the contained elements and the next one holds the
            // spatial structure, which must be an IfcEntity; that structure is returned.
            Object[] elements = (Object[])this.readAnyValue();
            this.readToken(8);
            IfcEntity structure = (IfcEntity)this.readAnyValue();
            for (int i = 0; i < elements.length; i++)
            {
                // Entries marked IGNORED and null entries are skipped, so only real entities are
                // pushed into the structure.
                if ((elements[i]) == IGNORED || (elements[i]) == null) continue;
                structure.push((IfcEntity)elements[i]);
            }
            return structure;
        }
        else if ("IFCRELAGGREGATES" == name || ("IFCRELAGGREGATES".equals(name)))
        {
            args = this.readList();
            args.get(0);
            args.get(1);
            args.get(2);
            args.get(3);
            Object relatingObject = args.get(4);
            // Each related object becomes a child of the relating object when that is an
            // IfcEntity; otherwise it is added to the context's top-level entity list. The
            // relating object is returned either way.
            Object[] relatedObjects = (Object[])args.get(5);
            for (int i = 0; i < relatedObjects.length; i++)
            {
                if ((relatedObjects[i]) == IGNORED || (relatedObjects[i]) == null) continue;
                if (relatingObject instanceof IfcEntity)
                {
                    ((IfcEntity)relatingObject).push((IfcEntity)relatedObjects[i]);
                }
                else
                {
                    this.context.entities.add((IfcEntity)relatedObjects[i]);
                }
            }
            return relatingObject;
        }
        else if ("IFCRELASSIGNSTOGROUP" == name || ("IFCRELASSIGNSTOGROUP".equals(name)))
        {
            args = this.readList();
            Object[] relatedObjs = (Object[])args.get(4);
            // Slot 4 lists the members and slot 6 is the target Group.
            Group group = (Group)args.get(6);
            for (int i = 0; i < relatedObjs.length; i++)
            {
                if ((relatedObjs[i]) instanceof Group)
                {
                    group.getGroups().add((Group)(relatedObjs[i]));
                }
                else if ((relatedObjs[i]) instanceof Node)
                {
                    group.getNodes().add((Node)(relatedObjs[i]));
                }
                else if ((relatedObjs[i]) instanceof IfcEntity)
                {
                    // An IFC entity contributes each of its nodes, if it has any; members of any
                    // other kind only log a warning.
                    IfcEntity entity = (IfcEntity)(relatedObjs[i]);
                    if (entity.nodes != null){
                        for (int j = 0; j < entity.nodes.length; j++)
                        {
                            group.getNodes().add(entity.nodes[j]);
                        }
                    }
                }
                else
                {
                    this.logger.warn("Unsupported child to assign to group");
                }
            }
            return null;
        }
        return UNHANDLED;
    }

    /**
     * Set the named property to value on the object associated with the given host
     *
     * @param host The entity associated with the object to be set
     * @param name property name
     * @param value property value
     */
    public static void setPropertyValue(Object host, String name, Object value) {
        // Only IfcEntity hosts that have an owner are affected, and the property lands on the
        // owner's node. Any other host is ignored without error.
        if (host instanceof IfcEntity) {
            IfcEntity entity = (IfcEntity) host;
            if (entity.owner != null) {
                // Concatenating with an empty string turns a null name into the text "null"
                // instead of passing null on.
                entity.owner.node.setProperty("" + name, value);
            }
        }
    }
}
