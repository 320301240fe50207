package com.aspose.threed;

/**
 * Base for named scene objects. The property collection is created lazily, on the first write or
 * on a lookup that needs it.
 */
public class A3DObject implements INamedObject {
    /**
     * Return the name of this object.
     */
    protected String name;

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Set the name of this object.
     *
     * @param value The name for this object.
     */
    public void setName(String value) {
        this.name = value;
    }

    long _objectId;

    int serializationVersion;

    protected PropertyCollection properties;

    /**
     * Get whether this object contains any propertie(s).
     */
    final boolean hasProperties() {
        // False both when the collection was never created and when it exists but is empty.
        if ((properties != null) && (properties.size() > 0))
            return true;
        return false;
    }

    //region Constructors

    /**
     * Create a instance of A3DObject with name.
     *
     * @param name The name of this object.
     */
    public A3DObject(String name) {
        this.initObjectId();
        this.name = name;
    }

    /**
     * Create a instance of A3dObject.
     */
    public A3DObject() {
        this.initObjectId();
    }
//endregion

    /**
     * Removes the specified property
     *
     * @param property The property to be removed
     * @return true if the property is removed successfully, otherwise returns false.
     * @remark false will be returned if following scenario:
     * <ul>
     * <li>specified property does not belong to this object</li>
     * <li>specified property is not existing in properties array</li>
     * </ul>
     */
    public boolean removeProperty(Property property) {
        if (property == null)
            throw new IllegalArgumentException("Argument property cannot be null");

        // A property owned by another object is rejected before the collection is touched, even if
        // its name matches one here.
        if (property.owner != this) {
            return false;
        }

        if (this.properties == null)
            return false;
        return this.properties.removeProperty(property);
    }

    /**
     * Removes the specified property by its name
     *
     * @param property The name of property to be removed
     * @return true if the property is removed successfully, Otherwise returns false.
     */
    public boolean removeProperty(String property) {
        if (property == null)
            throw new IllegalArgumentException("Argument property cannot be null");

        if ("".equals(property))
            throw new IllegalArgumentException(ErrorMessages.getString15());

        // With no collection, nothing was ever set, so there is nothing to remove. The collection
        // is not created here.
        if (this.properties == null)
            return false;
        return this.properties.removeProperty(property);
    }

    /**
     * Gets the value of the specified property name in this object.
     *
     * @param property The name of the property
     * @return The value of the specified property
     */
    public Object getProperty(String property) {
        // Reading never creates the collection. A missing collection gives null, the same as an
        // unknown name.
        if (this.properties == null)
            return null;

        return this.properties.get(property);
    }

    /**
     * Sets the value of the specified property name.
     * If the specified property is not existing in this object. an new property will be allocated automatically.
     *
     * @param property The name of the property.
     * @param value    The value of the specified property.
     */
    public void setProperty(java.lang.String property, java.lang.Object value) {
        if (property == null) {
            throw new IllegalArgumentException("Argument property cannot be null");
        }

        if ("".equals(property)) {
            throw new IllegalArgumentException(ErrorMessages.getString15());
        }
        ensureProperties();
        this.properties.set(property, value);
    }

    /**
     * Creates the collection, owned by this object, on first need. Later calls return the same
     * instance.
     */
    private PropertyCollection ensureProperties() {
        if (this.properties == null)
            this.properties = new PropertyCollection(this);
        return this.properties;
    }

    /**
     * Try get the object id if the key is ObjectId
     */
    final boolean tryGetObjectId(String key, Object[] value) {
        // value is an out-parameter and needs at least one slot. It is set to null on a miss, so
        // earlier contents never leak through.
        if ("objectId".equals(key)) {
            value[0] = _objectId;
            return true;
        }
        value[0] = null;
        return false;
    }

    /**
     * Finds the specified property.
     *
     * @param propertyName Name of the property.
     * @return The found property.
     * @remark null will be returned if the specified property does not exist.
     */
    public Property findProperty(String propertyName) {
        // Null or empty names return null without creating the collection. Any other name creates
        // it.
        if (propertyName == null || propertyName.length() == 0)
            return null;
        ensureProperties();
        return this.properties.findProperty(propertyName);
    }

    /**
     * Gets the properties of this object.
     *
     * @return The properties of this object.
     */
    public PropertyCollection getProperties() {
        ensureProperties();
        return this.properties;
    }

    /**
     * Every new object starts with object id -1.
     */
    private void initObjectId() {
        Object[] r = new Object[1];
        try {
            r[0] = -1L;
        } catch (Exception error) {
            throw new RuntimeException(error);
        }
        this._objectId = (long) r[0];
    }
}
