package com.aspose.threed;

/**
 * Stores stencil test state settings.
 * <p>
 * Comparison is performed using the comparison function defined by {@link StencilState#getCompare()}.
 */
public class StencilState {
    /**
     * Constructs a stencil state whose compare function is {@code CompareFunction.ALWAYS} and whose actions are all
     * {@code StencilAction.KEEP}.
     */
    StencilState() {
        // Field initializers run before the constructor body, so this ALWAYS replaces the NEVER
        // set on the field.
        this.compare = CompareFunction.ALWAYS;
    }

    /**
     * Indicates whether the current object is equal to another object of the same type.
     *
     * @param obj An object to compare with this object
     * @return true if the current object is equal to the other parameter; otherwise, false.
     */
    @Override
    public boolean equals(Object obj) {
        // A null argument or an object of another type compares unequal without throwing.
        StencilState state = obj instanceof StencilState ? (StencilState) obj : null;
        if (state == null)
            return false;
        // Enum constants are singletons, so comparing them by reference matches equals.
        if (this.compare != state.compare)
            return false;
        if (this.failAction != state.failAction)
            return false;
        if (this.depthFailAction != state.depthFailAction)
            return false;
        if (this.passAction != state.passAction)
            return false;
        return true;
    }

    /**
     * Contains the comparison function to use to compare the stencil buffer value at a pixel to the masked reference.
     * The default value is {@code CompareFunction.ALWAYS}.
     */
    private CompareFunction compare = CompareFunction.NEVER;

    public CompareFunction getCompare() {
        return compare;
    }

    /**
     * Sets the comparison function.
     *
     * @param value The value to set
     */
    public void setCompare(CompareFunction value) {
        compare = value;
    }

    /**
     * Contains the action to perform on the stencil value if the stencil test fails.
     * The default value is {@code StencilAction.KEEP}.
     */
    private StencilAction failAction = StencilAction.KEEP;


    public StencilAction getFailAction() {
        return failAction;
    }

    public void setFailAction(StencilAction value) {
        failAction = value;
    }

    /**
     * Contains the action to perform on the stencil value if the stencil test succeeds and the depth test fails.
     * The default value is {@code StencilAction.KEEP}.
     */
    private StencilAction depthFailAction = StencilAction.KEEP;

    public StencilAction getDepthFailAction() {
        return depthFailAction;
    }

    public void setDepthFailAction(StencilAction value) {
        depthFailAction = value;
    }

    /**
     * Contains the action to perform on the stencil value if the stencil test and depth tests pass.
     * The default value is StencilAction.KEEP.
     */
    private StencilAction passAction = StencilAction.KEEP;

    public StencilAction getPassAction() {
        return passAction;
    }

    public void setPassAction(StencilAction value) {
        passAction = value;
    }

    /**
     * Returns a hash code for this type.
     *
     * @return An integer value that specifies a hash value for this type.
     */
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal states hash alike. Setting any of these
        // fields to null makes this method throw NullPointerException.
        int hashCode = 17;
        hashCode = hashCode * 31 + this.compare.hashCode();
        hashCode = hashCode * 31 + this.failAction.hashCode();
        hashCode = hashCode * 31 + this.depthFailAction.hashCode();
        hashCode = hashCode * 31 + this.passAction.hashCode();
        return hashCode;
    }
}
