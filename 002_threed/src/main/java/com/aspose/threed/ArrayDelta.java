/*
 * Mutable holder of one optional explicit list and five optional edit lists, plus a sealed flag.
 * Every list starts null. Getters return the stored arrays themselves, and setters keep the arrays
 * they are given, so callers and this object share them.
 */
package com.aspose.threed;

/**
 * A USD list edit: an explicit (sealed) list, or add/prepend/append/delete/reorder edits.
 */
final class ArrayDelta {
    private boolean sealed;
    private Object[] explicit;
    private Object[] add;
    private Object[] prepend;
    private Object[] append;
    private Object[] delete;
    private Object[] reorder;

    /**
     * Leaves the delta unsealed with every list null.
     */
    public ArrayDelta() {
    }

    /**
     * Giving an explicit list marks the delta sealed straight away.
     */
    public ArrayDelta(Object[] explicit) {
        this.explicit = explicit;
        this.sealed = true;
    }

    /**
     * seal(false) clears the flag but leaves the explicit list in place, so an unsealed delta can
     * still carry one.
     */
    public void seal(boolean value) {
        sealed = value;
    }

    public boolean isSealed() {
        return sealed;
    }

    public Object[] getExplicit() {
        return explicit;
    }

    /**
     * Replacing the explicit list does not change the sealed flag.
     */
    public void setExplicit(Object[] value) {
        explicit = value;
    }

    public Object[] getAdd() {
        return add;
    }

    public void setAdd(Object[] value) {
        add = value;
    }

    public Object[] getPrepend() {
        return prepend;
    }

    public void setPrepend(Object[] value) {
        prepend = value;
    }

    public Object[] getAppend() {
        return append;
    }

    public void setAppend(Object[] value) {
        append = value;
    }

    public Object[] getDelete() {
        return delete;
    }

    public void setDelete(Object[] value) {
        delete = value;
    }

    public Object[] getReorder() {
        return reorder;
    }

    public void setReorder(Object[] value) {
        reorder = value;
    }
}
