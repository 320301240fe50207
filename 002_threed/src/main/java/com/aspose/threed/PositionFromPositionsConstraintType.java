/*
 * Serializer type for Position From Positions constraints, built on AbstractConstraintEditor;
 * createObject yields a PositionFromPositionsConstraint for each object read under that class
 * name.
 */
package com.aspose.threed;

final class PositionFromPositionsConstraintType extends AbstractConstraintEditor<PositionFromPositionsConstraint> {
    public PositionFromPositionsConstraintType() {
        super(PositionFromPositionsConstraint.class, "Position From Positions");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String name) {
        return new PositionFromPositionsConstraint(name);
    }
}
