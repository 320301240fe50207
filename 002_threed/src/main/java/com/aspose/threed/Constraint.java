/*
 * Base class for constraints: it holds the constrained object, the type name that serializers
 * write as the header and Type property, and a weight for each related object.
 */
package com.aspose.threed;

import java.util.HashMap;

/**
 * Represents a constraint.
 */
class Constraint extends A3DObject {
    String typeName = "Constraint";
    HashMap<A3DObject, Double> weights;

    /**
     * Target of the constraint.
     */
    private A3DObject constrainedObject;

    /**
     * Target of the constraint.
     */
    public final A3DObject getConstrainedObject() {
        return this.constrainedObject;
    }

    /**
     * Target of the constraint.
     */
    public final void setConstrainedObject(A3DObject value) {
        this.constrainedObject = value;
    }

    public Constraint(String name) {
        super(name);
        try {
            weights = new HashMap<A3DObject, Double>();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Stores or replaces the weight for key, since the HashMap keeps one entry per object;
     * ConstraintType fills it from "<name>.Weight" records.
     */
    public final void addWeight(A3DObject key, double value) {
        weights.put(key, value);
    }
}
