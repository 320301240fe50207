/*
 * Serializer type for Rotation From Rotations constraints, built on AbstractConstraintEditor;
 * createObject yields a RotationFromRotationsConstraint for each object read under that class
 * name.
 */
package com.aspose.threed;

final class RotationFromRotationsConstraintType extends AbstractConstraintEditor<RotationFromRotationsConstraint> {
    public RotationFromRotationsConstraintType() {
        super(RotationFromRotationsConstraint.class, "Rotation From Rotations");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String name) {
        return new RotationFromRotationsConstraint(name);
    }
}
