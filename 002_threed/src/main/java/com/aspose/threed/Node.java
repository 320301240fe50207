package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Define a node in a scene, it has transformation data and other properties to define its visibility.
 */
public class Node extends SceneObject
{

    private boolean visible;
    private List<Material> materials;

    public AssetInfo getAssetInfo()
    {
        return assetInfo;
    }

    public void setAssetInfo(AssetInfo value)
    {
        this.assetInfo = value;
    }

    Node parentNode;
    A3DObject upVectorProperty;
    A3DObject lookAtProperty;
    ShadingMode shadingMode;
    private List<CustomObject> metaDatas;

    private Transform transform;
    private GlobalTransform globalTransform;

    /**
     * A new node starts dirty so the first global-transform read computes it. This also keeps the
     * invariant that invalidateTransform relies on: every descendant of a dirty node is dirty too.
     */
    private boolean transformDirty = true;
    int defaultAttributeIndex = 0;
    private AssetInfo assetInfo;
    int features;
    private ObservableList<Node> childNodes;

    public Node()
    {
        this("");
    }

    /**
     * Create a node with the specified name.
     *
     * @param name The name of the node
     */
    public Node(String name, Entity entity)
    {
        // setEntity clears the entity list first, so the given entity becomes the only one.
        this(name);
        this.setEntity(entity);
    }

    /**
     * Create a node with the specified name.
     *
     * @param name The name of the node
     */
    public Node(String name)
    {
        super(name);
        this.features = 0;
        this.childNodes = new ChildNodeList(this);
        this.entities = new EntityList(this);
        this.transform = new Transform(this);
        this.shadingMode = ShadingMode.HARD_SHADING;
        this.visible = true;
    }

    /**
     * Return if the current node is visible in the scene
     */
    public boolean getVisible()
    {
        return this.visible;

    }

    /**
     * Make the current node visible or invisible in the scene.
     */
    public void setVisible(boolean value)
    {
        this.visible = value;

    }

    /**
     * The children nodes of the current node.
     */
    public List<Node> getChildNodes()
    {
        return this.childNodes;
    }

    /**
     * Create a new child node.
     *
     * @return Newly created child node.
     */
    public Node createChildNode()
    {
        return this.createChildNode("", null);

    }

    /**
     * Attach the entities on the specified node to the current node.
     */
    public void merge(Node node)
    {
        // The checks run in this order: null throws, the parent throws, and the node itself is
        // silently ignored.
        if (node == null)
            throw new IllegalArgumentException("Argument node cannot be null");
        // The parent's child list holds this node, so merging the parent would place this node
        // among its own children.
        if (node == this.parentNode)
            throw new IllegalArgumentException("Cannot merge parent node to current node");
        if (node == this)
            return;
        if (node.childNodes.size() > 0)
        {
            this.childNodes.addAll(new ArrayList<>(node.childNodes));

        }
        if (node.entities.size() > 0)
        {
            this.entities.addAll(node.entities);

        }
        // Materials are moved: they are appended here, then the source list is emptied. Child
        // nodes move too: adding one takes it from its old parent, so a copy of that list is walked.
        if (node.materials != null && !node.materials.isEmpty())
        {
            // getMaterials is used rather than the field, so a null list here is created on
            // demand.
            getMaterials().addAll(node.materials);
            node.materials.clear();

        }

    }

    /**
     * Create a new child node.
     *
     * @param nodeName Name of the node.
     * @return Newly created child node.
     */
    public Node createChildNode(String nodeName)
    {
        return this.createChildNode(nodeName, null);

    }

    /**
     * Create a new child node with the specified entity.
     *
     * @param entity The entity that relating to the child node.
     * @return Newly created node.
     */
    public Node createChildNode(Entity entity)
    {
        return this.createChildNode("", entity);

    }

    /**
     * Create a new child node.
     *
     * @param nodeName Name of the node.
     * @param entity   The entity that relating to the child node.
     * @return Newly created node.
     */
    public Node createChildNode(String nodeName, Entity entity)
    {
        return this.createChildNode(nodeName, entity, null);

    }

    /**
     * Create a new child node.
     *
     * @param nodeName Name of the node.
     * @param entity   The entity that relating to the child node.
     * @param material The material that applying to the entity relating with the node.
     * @return Newly created node.
     */
    public Node createChildNode(String nodeName, Entity entity, Material material)
    {
        Node node = new Node(nodeName);
        this.childNodes.add(node);
        if (entity != null)
        {
            node.setEntity(entity);

        }
        if (material != null)
        {
            node.setMaterial(material);

        }
        return node;

    }

    /**
     * The first entity of the current node.
     */
    public Entity getEntity()
    {
        // Returns null when the node has no entities.
        if (this.entities.size() > 0)
            return this.entities.get(0);
        return null;
    }

    public void setEntity(Entity value)
    {
        this.entities.clear();
        this.entities.add(value);
    }

    boolean excluded = false;

    /**
     * This flag indicate that the node and its children should be skipped during the exporting process.
     */
    public boolean getExcluded()
    {
        return this.excluded;
    }

    public void setExcluded(boolean value)
    {
        this.excluded = value;
    }

    private EntityList entities;

    /**
     * All entities that relating to the current node.
     */
    public List<Entity> getEntities()
    {
        return this.entities;

    }

    public List<CustomObject> getMetaDatas()
    {
        // Metadata and material lists are created lazily, with room for one item, on first access.
        if (this.metaDatas == null)
        {
            this.metaDatas = new ArrayList<>(1);

        }
        return this.metaDatas;

    }

    /**
     * All materials that relating to the current node.
     */
    public List<Material> getMaterials()
    {
        if (this.materials == null)
        {
            this.materials = new ArrayList<>(1);

        }
        return this.materials;

    }

    /**
     * Unlike getMaterials, this never allocates the list.
     */
    final boolean hasMaterials()
    {
        if (this.materials == null || this.materials.isEmpty())
        {
            return false;
        }
        return true;

    }

    /**
     * The first material that relating to the current node.
     */
    public Material getMaterial()
    {
        if (this.materials != null && !this.materials.isEmpty())
        {
            return this.materials.get(0);
        }
        return null;

    }

    public void setMaterial(Material value)
    {
        if (this.materials == null)
        {
            this.materials = new ArrayList<>(1);

        }
        // Passing null leaves an empty, non-null material list.
        this.materials.clear();
        if (value != null)
        {
            this.materials.add(value);

        }

    }

    /**
     * The parent node of the current node.
     */
    public Node getParentNode()
    {
        return this.parentNode;
    }

    public void setParentNode(Node value)
    {
        // Reassigning the same parent is a no-op, so the node is not removed and re-added to the
        // same list.
        if (this.parentNode == value)
            return;
        if (this.parentNode != null)
        {
            // The node leaves the old parent's child list before it joins the new one, so it is
            // never listed under both.
            this.parentNode.childNodes.remove(this);

        }
        if (value != null)
        {
            value.childNodes.add(this);

        }
        this.parentNode = value;

    }

    /**
     * Transformation data for this node.
     */
    public Transform getTransform()
    {
        return this.transform;
    }

    /**
     * Evaluate the global transformation matrix of the current node.
     *
     * @param withGeometricTransform whether to include the geometry transformation matrix in the final evaluated return.
     * @return The evaluated global transformation matrix of this node.
     */
    public Matrix4 evaluateGlobalTransform(boolean withGeometricTransform)
    {
        if (!withGeometricTransform)
        {
            return this.computeGlobalTransform().getTransformMatrix();

        }
        // The result is the product of the global matrix and the geometric matrix. The geometric
        // part applies to this node only and is never passed on to children.
        return Matrix4.mul(this.computeGlobalTransform().getTransformMatrix(), this.transform.getGeometricMatrix());

    }

    /**
     * The cached result is recomputed only while dirty. The parent's global transform is resolved
     * first and recursively, so a dirty chain is rebuilt from root to leaf. A child's global
     * matrix is the parent's global matrix times the child's local matrix.
     */
    private GlobalTransform computeGlobalTransform()
    {
        if (this.transformDirty)
        {
            Node parentNode = this.getParentNode();
            Matrix4 globalMatrix = new Matrix4();
            // The geometric matrix is handed to update separately rather than folded into
            // globalMatrix. This keeps it out of what children inherit.
            Matrix4 geometricMatrix = this.transform.getGeometricMatrix();
            if (parentNode != null)
            {
                globalMatrix.copyFrom(Matrix4.mul(Struct.byVal(parentNode.getGlobalTransform().transformMatrix), this.transform.impl.getLocalMatrix()));

            }
            else
            {
                globalMatrix.copyFrom(this.transform.impl.getLocalMatrix());

            }
            if (this.globalTransform == null)
            {
                // Allocated on the first computation and then reused on every later update.
                this.globalTransform = new GlobalTransform();

            }
            this.globalTransform.update(globalMatrix, geometricMatrix);
            this.transformDirty = false;

        }
        return this.globalTransform;

    }

    /**
     * Get the global transformation data for this node.
     *
     * @return The evaluated global transformation data of this node.
     */
    public GlobalTransform getGlobalTransform()
    {
        return this.computeGlobalTransform();
    }

    final void onTransformChanged()
    {
        this.invalidateTransform();

    }

    // Marks this node, its flagged entities and all descendants as needing a transform update
    private void invalidateTransform()
    {
        // Stopping at an already dirty node is sound because its whole subtree is already dirty.
        // Without this check, repeated changes would walk the full subtree every time.
        if (this.transformDirty)
        {
            return;

        }
        this.transformDirty = true;
        if (this.entities.size() > 0)
        {
            for (Entity e : this.entities)
            {
                // Only entities with the lowest bit of features set are invalidated.
                if ((e.features & 1) == 1)
                {
                    e.invalidate();

                }

            }

        }
        for (Node n : this.childNodes)
        {
            n.invalidateTransform();

        }

    }

    /**
     * Return the child node as the specified index (zero-based).
     *
     * @return The child node at the specified index or null if index of of range.
     */
    public Node getChild(int index)
    {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= this.childNodes.size())
            return null;
        return this.childNodes.get(index);

    }

    /**
     * Return the child node as the specified node name.
     *
     * @param nodeName Name of the node
     * @return The child node on node name or null if cannot find the node with the specified name.
     */
    public Node getChild(String nodeName)
    {
        // A null or empty name always returns null, so children created with the default empty
        // name cannot be found this way.
        if (nodeName == null || nodeName.length() == 0)
            return null;
        for (Node i : this.childNodes)
            if (nodeName.equals(i.getName()))
                return i;
        return null;
    }

    /**
     * Returns the first non-null entity whose class the factory accepts, or null when none does.
     */
    final <T extends Entity> T findEntity(ArrayFactory<T> type)
    {
        int size = this.entities.items.size();
        for (int i = 0; i < size; i++)
        {
            Entity item = this.entities.items.get(i);
            T entity = item != null && type.isAssignableTo(item.getClass()) ? (T)item : null;
            if (entity != null)
            {
                return entity;
            }
        }
        return null;

    }

    final void attachToScene(Scene scene)
    {
        this.scene = scene;
        for (Node node : this.childNodes)
        {
            node.attachToScene(scene);

        }
        for (Entity entity : this.entities)
        {
            entity.scene = scene;

        }

    }

    /**
     * Traversal is depth-first pre-order. A false result from the visitor stops the whole walk and
     * propagates false up every level. Child count is reread each iteration, so children added
     * during the visit are also visited.
     */
    public boolean accept(NodeVisitor visitor)
    {
        boolean keepVisiting = visitor.call(this);
        if (!keepVisiting)
            return false;
        this.childNodes.size();
        for (int i = 0; i < this.childNodes.size(); i++)
        {
            Node item = this.childNodes.get(i);
            keepVisiting = item.accept(visitor);
            if (!keepVisiting)
                return false;

        }
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Output looks like "<<name>>", followed by " : " and the simple class names of the
        // entities, joined with no separator. A null name gives "<<>>".
        sb.append("<<");
        if (this.getName() != null)
        {
            sb.append(this.getName());

        }
        sb.append(">>");
        if (this.entities.size() > 0)
        {
            sb.append(" : ");
            for (Entity e : this.entities)
            {
                sb.append(e.getClass().getSimpleName());

            }

        }
        return sb.toString();

    }

    /**
     * Entities are bounded using this node's global transform, including the geometric part. Each
     * child computes its own box recursively. A node with neither entities nor children returns a
     * fresh, empty BoundingBox.
     */
    public BoundingBox getBoundingBox()
    {
        BoundingBox boundingBox = new BoundingBox();
        Matrix4 globalTransform = this.evaluateGlobalTransform(true);
        for (int i = 0; i < this.entities.size(); i++)
        {
            Entity e = this.entities.get(i);
            boundingBox.merge(e.computeBoundingBox(globalTransform));

        }
        for (int i = 0; i < this.childNodes.size(); i++)
        {
            boundingBox.merge(this.childNodes.get(i).getBoundingBox());

        }
        return boundingBox;

    }

    public void addEntity(Entity entity)
    {
        if (entity == null)
            throw new IllegalArgumentException("Argument entity cannot be null");
        // When tryAttachTo reports true, the entity is not added to the list here.
        if (entity.tryAttachTo(this))
            return;
        this.entities.add(entity);
    }

    public void addChildNode(Node node)
    {
        if (node == null)
            throw new IllegalArgumentException("Argument node cannot be null");
        this.getChildNodes().add(node);

    }

    final Node findChildByName(String name)
    {
        for (int i = 0; i < this.getChildNodes().size(); i++)
        {
            Node child = this.getChildNodes().get(i);
            if (PathUtils.areEqual((Object) child.getName(), (Object) name))
            {
                return child;
            }
        }
        return null;

    }

    /**
     * Single mode selection. Returns the first item that matches the given path query.
     *
     * @param path The path to the given object.
     * @return The first object that matches the path.
     */
    public Object selectSingleObject(String path) throws ParseException
    {
        try
        {
            // The null check sits inside the try, but IllegalArgumentException matches neither
            // catch and propagates unchanged. A ParseException is rethrown as-is, and an
            // IOException is wrapped in one.
            if (path == null)
            {
                throw new IllegalArgumentException("Argument path cannot be null");
            }

            ObjQuery query = ObjQuery.compile(path);
            return query.first(this);
        }
        catch (ParseException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw new ParseException(e);
        }
    }

    /**
     * Selection multiple objects. Returns all items that match the given path query.
     *
     * @param path The path to the given objects.
     * @return All items that match the path.
     */
    public ArrayList<Object> selectObjects(String path) throws ParseException
    {
        try
        {
            if (path == null)
            {
                throw new IllegalArgumentException("Argument path cannot be null");
            }

            ObjQuery query = ObjQuery.compile(path);
            return query.collect(this);
        }
        catch (ParseException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            throw new ParseException(e);
        }
    }
}
