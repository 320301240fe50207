/*
 * A property whose value lives on its owner object. Reading asks the owner for the id stored under
 * this property's name. Writing has an effect only when the name is "objectId" and the value is
 * numeric, and then it sets the owner's _objectId; any other name or value is ignored.
 */
package com.aspose.threed;

final class NamedValueProperty extends Property
{
    private Class<?> valueType;
    
    public NamedValueProperty(final A3DObject a3DObject, final String s, final Class<?> valueType) {
        super(a3DObject, s);
        this.valueType = valueType;
    }
    
    @Override
    public final Class<?> getValueType() {
        return this.valueType;
    }
    
    @Override
    public final Object getValue() {
        // A one-element array serves as the output slot; if the owner does not fill it, null is
        // returned.
        final Object[] result = new Object[1];
        this.owner.tryGetObjectId(this.name, result);
        return result[0];
    }
    
    @Override
    public final void setValue(final Object value) {
        final A3DObject owner = this.owner;
        final String name = this.name;
        if ("objectId".equals(name) && PathUtils.isNumber(value)) {
            owner._objectId = PathUtils.toLong(value).longValue();
        }
    }
}
