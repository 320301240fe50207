/*
 * Exposes a named property of an owner object whose value type, reads and writes are all forwarded
 * to a ValueConverter that receives the owner on each call, so the property stores no value
 * itself.
 */
package com.aspose.threed;

/**
 * A property whose value is read and written through a field accessor.
 */
final class DelegatingProperty extends Property {
    private final ValueConverter accessor;

    public DelegatingProperty(A3DObject owner, String name, ValueConverter accessor) {
        super(owner, name);
        this.accessor = accessor;
    }

    @Override
    public final Class<?> getValueType() {
        return this.accessor.getType();
    }

    @Override
    public final Object getValue() {
        return this.accessor.getValue(this.owner);
    }

    @Override
    public final void setValue(Object value) {
        this.accessor.setValue(this.owner, value);
    }
}
