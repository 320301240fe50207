/*
 * Serializer type for Scale From Scales constraints, built on AbstractConstraintEditor;
 * createObject yields a ScaleFromScalesConstraint under that class name.
 */
package com.aspose.threed;

final class ScaleFromScalesConstraintType extends AbstractConstraintEditor<ScaleFromScalesConstraint> {
    public ScaleFromScalesConstraintType() {
        super(ScaleFromScalesConstraint.class, "Scale From Scales");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String name) {
        return new ScaleFromScalesConstraint(name);
    }
}
