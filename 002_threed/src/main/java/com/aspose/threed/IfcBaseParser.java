package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A base parser used by IFC format
 */
abstract class IfcBaseParser extends StepEntityParser {
    protected IfcContext context;
    protected SceneBuilder settings;

    /**
     * Get the UnitContext that used to scale length and angle values
     * @return The unit context of the IFC file
     */
    public final UnitContext readCommaValue() {
        return context.units;
    }

    @Override
    public final void initialize(ExpressLexer cursor, Scene scene, SparseIntMap entityDictionary, HashMap<Integer, Object> objectCache, StepEntityParser context, ValueProvider dictionaryAccessor) {
        // The base state is set up first; the two fields below are then derived from the context.
        super.initialize(cursor,scene, entityDictionary, objectCache, context, dictionaryAccessor);
        // The context argument is cast to IfcContext, so this parser must be initialized with one
        // or a ClassCastException results.
        this.context = (IfcContext) context;
        this.settings = this.context.getHeader();
    }

    /** 
     Scale a length value by the length unit of the IFC file.
    */
    protected final double convertLength(double v) {
        return context.units.scaleLength(v);
    }

    /**
     * Reads the argument list of an entity. At least six arguments are required, and a seventh,
     * when present, must be an array of nodes.
     */
    protected final Object fail(String type) throws IOException, ParseException {
        ArrayList l = readList();
        Object replace = l.get(0);

        Object name = l.get(1);
        Object type2 = l.get(2);
        Object desc = l.get(3);
        Object position = l.get(4);
        Object info = l.get(5);
        Object[] refs = null;
        if (l.size() > 6) {
            refs = (Object[]) l.get(6);
        }
        IfcEntity entity = new IfcEntity();

        // The entity name is the keyword passed in, while the type name comes from the third
        // argument.
        entity.name = type;
        entity.typeName = (String) type2;
        entity.owner = (ParseNode) l.get(5);

        if (refs != null) {
            entity.nodes = new Node[refs.length];
            for (int i = 0; i < refs.length; i++) {
                entity.nodes[i] = (Node) refs[i];
            }
        }
        else {
            // With no references the array is empty rather than null, so callers can loop over
            // nodes without a null check.
            entity.nodes = new Node[0];
        }
        return entity;
    }

}
