package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

/**
 * Constraint that orients an entity towards one or more targets.
 */
class AimConstraint extends Constraint {
    /**
     * Returned live by getTargets, so edits made by callers change this constraint.
     */
    private final ArrayList<A3DObject> targets;
    /**
     * Object to aim at
     */
    private A3DObject aimObject;
    /**
     * The vector along which the up direction is respected.
     */
    private Vector3 upVector;
    /**
     * Vector pointing along the world's up.
     */
    private Vector3 worldUpVector;
    /**
     * Initial object axis.
     */
    private Vector3 initialAxis;
    private AxisFlags settings;

    public AimConstraint() {
        this("");
    }

    /**
     * Defaults: up and world-up along +Y, initial axis along +X, settings copied from
     * AxisFlags(true), type name "Aim".
     */
    public AimConstraint(String name) {
        super(name);
        initialAxis = new Vector3();
        targets = new ArrayList<A3DObject>();
        upVector = new Vector3();
        worldUpVector = new Vector3();
        initialAxis = new Vector3();
        settings = new AxisFlags();
        ConstraintAim constraintAim;
        AimConstraint self = this;
        // The fields keep their own instances; copyFrom only overwrites their values.
        this.settings.copyValues(new AxisFlags(true));
        constraintAim = ConstraintAim.AIM_AT_NONE;
        self.upVector.copyFrom(new Vector3(0, 1, 0));
        self.worldUpVector.copyFrom(new Vector3(0, 1, 0));
        self.initialAxis.copyFrom(new Vector3(1, 0, 0));
        typeName = "Aim";
    }

    /**
     * Targets of the constraint.
     */
    public final List<A3DObject> getTargets() {
        return this.targets;
    }

    /**
     * Object to aim at
     */
    public final A3DObject getAimObject() {
        return this.aimObject;
    }

    /**
     * Object to aim at
     */
    public final void setAimObject(A3DObject value) {
        this.aimObject = value;
    }
}
