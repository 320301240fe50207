package com.aspose.threed;

class ScaleFromScalesConstraint extends Constraint {
    private BoolFlags3 scaleHelper = new BoolFlags3();

    public ScaleFromScalesConstraint() {
        this("");
    }

    public ScaleFromScalesConstraint(String name) {
        super(name);
        new Vector3();
        // Starts with every flag in scaleHelper set; the type name stays "Constraint".
        this.scaleHelper.copyValues(new BoolFlags3(true));
    }
}
