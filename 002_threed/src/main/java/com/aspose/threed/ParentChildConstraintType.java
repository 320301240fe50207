/*
 * Serializer for Parent-Child constraints: it passes that class name to ConstraintType and
 * overrides createObject so reading yields a ParentChildConstraint.
 */
package com.aspose.threed;

final class ParentChildConstraintType extends ConstraintType<ParentChildConstraint> {
    public ParentChildConstraintType() {
        super(ParentChildConstraint.class, "Parent-Child");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String name) {
        return new ParentChildConstraint(name);
    }
}
