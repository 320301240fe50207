/*
 * Stores a property's name and string value together with an int flag word; isFlagSet reports the
 * bit whose value is 2, so flags 3 give true and flags 4 give false.
 */
package com.aspose.threed;

final class PropertyInfo {
    private String name;

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }
    private String value;

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
    private int flags;

    public final void setFlags(int value) {
        this.flags = value;
    }

    /**
     * 获取一个值，该值指示标志是否已设置
     */
    public final boolean isFlagSet() {
        return (this.flags & 2) == 2;
    }
}
