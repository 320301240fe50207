package com.aspose.threed;

import java.lang.invoke.MethodType;

/**
 * A custom property created by A3DObject.setProperty; it holds its value itself.
 */
class DynamicProperty extends Property {
    private Object value;

    DynamicProperty(A3DObject owner, String name) {
        super(owner, name);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * The class of the current value, with boxed numbers given as their primitive type; Object
     * when the value is null.
     */
    @Override
    public Class<?> getValueType() {
        return value == null ? Object.class : MethodType.methodType(value.getClass()).unwrap().returnType();
    }
}
