package com.aspose.threed;

/// <summary>
/// Abstract deformer
/// </summary>
public abstract class Deformer extends A3DObject {
    /**
     * Create a deformer.
     *
     * @param name name of the deformer.
     */
    public Deformer(String name) {
        super(name);
    }

    /**
     * Has no public setter; it stays null unless assigned within the package.
     */
    Geometry owner;

    public Geometry getOwner() {
        return this.owner;
    }
}
