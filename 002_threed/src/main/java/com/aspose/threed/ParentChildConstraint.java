/*
 * Constraint subtype that only sets its type name to "Parent-Child", which ConstraintType writes
 * as the header and Type property.
 */
package com.aspose.threed;

class ParentChildConstraint extends Constraint {
    public ParentChildConstraint() {
        this("");
    }

    public ParentChildConstraint(String name) {
        super(name);
        new AxisFlags();
        new AxisFlags();
        new AxisFlags();
        typeName = "Parent-Child";
    }
}
