/*
 * Constraint subtype holding one AxisFlags, initialised by copying the values of AxisFlags(true);
 * typeName stays "Constraint".
 */
package com.aspose.threed;

class ScaleFromScalesConstraint extends Constraint {
    private AxisFlags scaleHelper = new AxisFlags();

    public ScaleFromScalesConstraint() {
        this("");
    }

    public ScaleFromScalesConstraint(String name) {
        super(name);
        new Vector3();
        this.scaleHelper.copyValues(new AxisFlags(true));
    }
}
