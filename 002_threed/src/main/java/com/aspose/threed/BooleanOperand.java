package com.aspose.threed;

/**
 * Created only through the of factories. Holds a node or a bare mesh, with an optional fixed
 * transform.
 */
public class BooleanOperand {
    private Node node;
    private Matrix4 transform = null;
    Entity mesh;

    private BooleanOperand() {
    }

    public A3DObject getOperand() {
        // The mesh is preferred. Node-based operands also set it, so the node is returned only
        // when mesh is null.
        if (this.mesh != null)
            return this.mesh;
        return this.node;
    }

    /**
     * Get the model transformation for the mesh operand
     *
     * @return Null if this operand instance is not created with transformation, otherwise return the transformation matrix
     */
    final Matrix4 getOperandTransform() {
        // Node operands recompute the global transform on every call, so later moves of the node
        // are reflected. A stored matrix is returned as a clone.
        if (node != null) {
            return this.node.evaluateGlobalTransform(true);
        } else {
            // Null means a bare mesh with no transformation.
            if (this.transform == null)
                return null;
            return this.transform.clone();
        }
    }


    @Override
    public String toString() {
        return mesh.toString();
    }

    /** An operand for a Node or an Entity. */
    static BooleanOperand fromObject(A3DObject obj) {
        return obj instanceof Node ? of((Node) obj) : of((Entity) obj);
    }

    /**
     * Create an instance of BooleanOperand with Node
     *
     * @param node A scene node that attached with a mesh object or HalfSpace.
     * @return The new BooleanOperand instance
     */
    public static BooleanOperand of(Node node) {
        if (node == null) {
            throw new IllegalArgumentException("Argument node cannot be null");
        }
        // The first entity that is mesh-convertible or a HalfSpace wins; any others on the node
        // are ignored.
        for (Entity entity : node.getEntities()) {
            if (entity instanceof IMeshConvertible && entity instanceof Entity) {
                BooleanOperand operand = new BooleanOperand();
                operand.node = node;
                operand.mesh = entity;
                return operand;
            } else if (entity instanceof HalfSpace) {
                BooleanOperand operand = new BooleanOperand();
                operand.node = node;
                operand.mesh = entity;
                return operand;
            }
        }
        // Reached when the node has no usable entity, including when it has no entities at all.
        throw new IllegalStateException("No available mesh from this node");
    }

    /**
     * Create an instance of BooleanOperand with a mesh object.
     *
     * @param mesh A mesh object.
     * @return The new BooleanOperand instance.
     */
    public static BooleanOperand of(Entity mesh) {
        BooleanOperand.checkMesh(mesh);
        BooleanOperand operand = new BooleanOperand();
        operand.mesh = mesh;
        return operand;
    }

    /**
     * Any other A3DObject subtype is rejected.
     */
    static BooleanOperand ofObject(A3DObject operand) {
        if (operand instanceof Node) {
            return of((Node) operand);
        } else if (operand instanceof Entity) {
            return of((Entity) operand);
        } else
            throw new IllegalArgumentException("Unsupported Boolean operand, operand can only be one of Node/IMeshConvertible/HalfSpace");
    }

    private static void checkMesh(Entity mesh) {
        if (mesh == null)
            throw new IllegalArgumentException("Argument mesh cannot be null");
        if (mesh instanceof IMeshConvertible)
            return;
        else if (mesh instanceof HalfSpace)
            return;
        throw new IllegalArgumentException("Parameter mesh must be an instance of IMeshConvertible or HalfSpace");
    }

    /**
     * Create an BooleanOperand with a mesh and associated model matrix(Object transformation)
     *
     * @param mesh   The mesh object.
     * @param matrix The transformation for the mesh.
     * @return The new BooleanOperand instance.
     */
    public static BooleanOperand of(Entity mesh, Matrix4 matrix) {
        BooleanOperand.checkMesh(mesh);
        BooleanOperand operand = new BooleanOperand();
        operand.mesh = mesh;
        // A null matrix means no transformation. Otherwise a clone is stored rather than the
        // argument itself.
        operand.transform = matrix == null ? null : matrix.clone();
        return operand;
    }

}
