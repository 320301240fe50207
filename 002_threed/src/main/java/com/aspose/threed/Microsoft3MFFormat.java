package com.aspose.threed;

public class Microsoft3MFFormat extends FileFormat {
    Microsoft3MFFormat() {
        super(FileFormatType.MICROSOFT3MF, FileContentType.BINARY);
    }

    /**
     * Check if a node can be built for 3D printing
     *
     * @param node
     * 		The node to be checked
     * @return Return true if the node can be built for 3D printing.
     */
    public boolean isBuildable(Node node) {
        boolean v = false;
        // Returns false when the property is missing or is not a Boolean.
        Object prop = node.getProperty("3mf:build");
        boolean result = false;
        if (prop instanceof java.lang.Boolean) {
            v = ((Boolean) (prop));
            result = v;
        }
        return result;
    }

    /**
     * Get the transformation of a node in build
     *
     * @param node
     * 		The node to get transformation.
     * @return The transform of the node
     */
    public Matrix4 getTransformForBuild(Node node) {
        Matrix4 ts = null;
        Object prop = node.getProperty("3mf:build-transform");
        Matrix4 result = null;
        // Returns null when no Matrix4 is stored under the build-transform property.
        if (prop instanceof Matrix4) {
            ts = ((Matrix4) (prop));
            result = Struct.byVal(ts);
        }
        return result;
    }

    private static void setProperty(A3DObject obj, String name, Object value) {
        Property prop = obj.findProperty(name);
        if (prop == null) {
            prop = obj.getProperties().createProperty(name);
        }
        // Sets the lowest bit of kind and leaves the other bits unchanged.
        prop.kind |= 1;
        prop.setValue(value);
    }

    /**
     * Set the transformation of a node in build
     *
     * @param node
     * 		The node to set transformation
     * @param buildable
     * 		if the node is exported to a 3Mf as a build element
     * @param transform
     * 		transformation of a node to set
     */
    public void setBuildable(Node node, boolean buildable, Matrix4 transform) {
        // A null transform is replaced with a new Matrix4, so transform is never null below and
        // only the first branch runs.
        transform = ((transform == null) ? new Matrix4() : transform.clone());
        setProperty(node, "3mf:build", buildable);
        if (transform != null) {
            setProperty(node, "3mf:build-transform", transform);
        } else {
            setProperty(node, "3mf:build-transform", (Matrix4) null);
        }
    }

    /**
     * Set a 3MF object's category.
     *
     * @param node
     * 		The node to set a different type.
     * @param modelType
     * 		The type of this node.
     */
    public void setObjectType(Node node, String modelType) {
        setProperty(node, "3mf:object-type", modelType);
    }

    /**
     * Get the object type of the 3mf object.
     *
     * @param node
     * 		The node to query for the type.
     * @return The type of 3mf object.
     */
    public String getObjectType(Node node) {
        Object prop = node.getProperty("3mf:object-type");
        String type = ((prop instanceof java.lang.String) ? ((String) (prop)) : null);
        // A missing, non-string or empty type is reported as "model".
        return ((type == null) || (type.length() == 0)) ? "model" : type;
    }
}
