/*
 * Constraint subtype with no state of its own; typeName stays at the base value "Constraint",
 * which is what its serializer writes as header and Type.
 */
package com.aspose.threed;

class PositionFromPositionsConstraint extends Constraint {
    public PositionFromPositionsConstraint() {
        this("");
    }

    public PositionFromPositionsConstraint(String name) {
        super(name);
        new AxisFlags();
        new Vector3();
        try {
            new AxisFlags(true);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
