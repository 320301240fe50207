package com.aspose.threed;

/**
 * A coordinate system given by its handedness, up axis and front axis.
 */
public final class AxisSystem {
    private final CoordinateSystem coordinateSystem;
    private final Axis up;
    private final Axis front;

    public AxisSystem(CoordinateSystem coordinateSystem, Axis up, Axis front) {
        this.coordinateSystem = coordinateSystem;
        this.up = up;
        this.front = front;
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    public Axis getUp() {
        return up;
    }

    public Axis getFront() {
        return front;
    }

    /**
     * The asset's axis system. What the asset leaves unset falls back to right-handed, Y up and
     * Z front, or Y front when the up axis is Z, as the front must not be the up axis.
     */
    public static AxisSystem fromAssetInfo(AssetInfo asset) {
        CoordinateSystem cs = asset.getCoordinatedSystem();
        Axis up = asset.getUpVector();
        Axis front = asset.getFrontVector();
        return new AxisSystem(cs == null ? CoordinateSystem.RIGHT_HANDED : cs, up == null ? Axis.Y_AXIS : up,
                front == null ? (up == Axis.Z_AXIS || up == Axis.NEGATIVE_Z_AXIS ? Axis.Y_AXIS : Axis.Z_AXIS) : front);
    }
}
