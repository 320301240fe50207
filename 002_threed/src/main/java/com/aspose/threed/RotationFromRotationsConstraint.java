/*
 * Constraint subtype whose type name is "Rotation From Rotations", matching its serializer's class
 * name; any exception from building AxisFlags(true) is rethrown as RuntimeException.
 */
package com.aspose.threed;

class RotationFromRotationsConstraint extends Constraint {
    public RotationFromRotationsConstraint() {
        this("");
    }

    public RotationFromRotationsConstraint(String name) {
        super(name);
        new AxisFlags();
        new Vector3();
        try {
            new AxisFlags(true);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        typeName = "Rotation From Rotations";
    }
}
