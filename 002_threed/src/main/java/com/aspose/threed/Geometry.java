package com.aspose.threed;

import com.aspose.threed.utils.EventCallback;
import com.aspose.threed.utils.MulticastEvent;

import java.util.Collection;
import java.util.List;

/// <summary>
/// The base type of all geometry types
/// </summary>
public class Geometry extends Entity {

    boolean castShadows = true;

    boolean receiveShadows = true;

    boolean visible = true;

    PointCollector controlPoints;

    final ObjectList<VertexElement> vertexElements = new ObjectList<>();

    final ObservableList<Deformer> deformers;

    final RefCountNode version = new RefCountNode();

    /// <summary>
    /// Initializes a new geometry
    /// </summary>
    /// <param name="name">The new entity's name</param>
    public Geometry(String name) {
        super(name);
        try {
            // Checked exceptions are wrapped so that the constructor declares none.
            controlPoints = PointCollector.ofOnes();
        }catch (Exception e){
            throw new RuntimeException(e);
        }        
        this.deformers = new ObservableList<Deformer>();
        // Adding a deformer makes this geometry its owner, and removing it clears the owner again.
        this.deformers.addEvent = MulticastEvent.Subscribe(this.deformers.addEvent
                , new EventCallback() {
            @Override
            public final void call(Object sender, Object args) {
                ChangeEventArgs event = (ChangeEventArgs) args;
                ((Deformer) event.item).owner = Geometry.this;
            }
        });
        this.deformers.removeEvent = MulticastEvent
                .Subscribe(this.deformers.removeEvent
                        , new EventCallback() {
                    @Override
                    public final void call(Object sender, Object args) {
                        ChangeEventArgs event = (ChangeEventArgs) args;
                        Geometry.onDeformerRemoved(event);
                    }
                });
        // Control points default to W 1.0, so (x, y, z) is held as (x, y, z, 1).
        this.controlPoints.defaultW = 1.0;
        // Chains the vertex element list's counter to this geometry's version counter.
        vertexElements.counter.next = version;
    }

    /**
     * Both lists end up referencing the same items array. Every element's geometry is pointed at
     * this instance, so the source's elements now report this geometry as owner.
     */
    void copyFrom(Geometry geometry) {
        this.deformers.transferFrom(geometry.deformers);
        this.visible = geometry.visible;
        this.castShadows = geometry.castShadows;
        this.receiveShadows = geometry.receiveShadows;
        this.controlPoints.assignFrom(geometry.controlPoints);
        ObjectList<VertexElement> source = geometry.vertexElements;
        this.vertexElements.items = source.items;
        this.vertexElements.modCount = source.modCount;
        this.vertexElements.size = source.size;
        this.vertexElements.counter.copyFrom(source.counter);
        for (VertexElement element : this.vertexElements) {
            element.geometry = this;
        }
        this.version.copyFrom(geometry.version);
    }

    /// <summary>
    /// Is entity visible
    /// </summary>
    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    /// <summary>
    /// The list of applied deformers.
    /// </summary>
    public Collection<Deformer> getDeformers() {
        return this.deformers;
    }

    /// <summary>
    /// The list of control points
    /// </summary>
    public List<Vector4> getControlPoints() {
        return this.controlPoints;
    }

    /// <summary>
    /// If the objects cast shadows.
    /// </summary>
    public boolean getCastShadows() {
        return this.castShadows;
    }

    public void setCastShadows(boolean value) {
        this.castShadows = value;
    }

    /// <summary>
    /// If the model receive shadows.
    /// </summary>
    public boolean getReceiveShadows() {
        return this.receiveShadows;
    }

    public void setReceiveShadows(boolean value) {
        this.receiveShadows = value;
    }

    /// <summary>
    /// The list of vertex elements.
    /// </summary>
    public List<VertexElement> getVertexElements() {
        return this.vertexElements;
    }

    /// <summary>
    /// Get vertex element by type
    /// </summary>
    /// <param name="type">Type of vertex element</param>
    /// <returns>Vertex element specified by type</returns>
    public VertexElement getElement(VertexElementType type) {
        // Returns the first element of the type, or null if there is none.
        for (VertexElement element : this.vertexElements) {
            if (element.getVertexElementType() == type)
                return element;
        }
        return null;
    }

    final VertexElement findElementByName(String name) {
        // Null or empty names never match. Calling equals on the argument tolerates elements whose
        // name is null.
        if (name == null || name.length() == 0)
            return null;
        for (int i = 0; i < this.vertexElements.size; i++) {
            VertexElement element = this.vertexElements.get(i);
            if (name.equals(element.getName()))
                return element;
        }
        return null;
    }

    /// <summary>
    /// Gets the vertex element of type <c>VertexUV</c> that contains mapping mode data of type <c>mapping</c>.
    /// </summary>
    /// <param name="textureMapping">The UV mapping type to look for. (UV1, UV2 etc.)</param>
    /// <returns>The first vertex element of <c>VertexUV</c> which contains data of the UV mapping type <c>mapping</c> or <c>null</c> if not found.</returns>
    public VertexElementUV getVertexElementOfUV(TextureMapping textureMapping) {
        for (VertexElement element : this.vertexElements) {
            if (element.elementType == VertexElementType.UV) {
                VertexElementUV uvElement = (VertexElementUV) element;
                if (uvElement.textureMapping == textureMapping)
                    return (VertexElementUV) element;
            }
        }
        return null;
    }

    /**
     * Create and append an vertex element with the specified element type.
     *
     * @param type The type of the new vertex element.
     * @return The vertex element being added.
     */
    public VertexElement createElement(VertexElementType type) {
        VertexElement element = VertexElement.create(type);
        this.addElement(element);
        return element;
    }

    /**
     * An element can belong to only one geometry. Passing null, or an element already owned,
     * throws IllegalArgumentException.
     */
    public void addElement(VertexElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Argument element cannot be null");
        }
        if (element.geometry != null) {
            throw new IllegalArgumentException("The element already belongs to a geometry");
        }
        this.vertexElements.add(element);
        element.geometry = this;
    }

    /**
     * Create and append an vertex element with the specified element type, mapping mode and reference mode.
     *
     * @param type          The type of the new vertex element.
     * @param mappingMode   The mapping mode of the vertex element.
     * @param referenceMode The reference mode of the vertex element.
     * @return The vertex element being added.
     */
    public VertexElement createElement(VertexElementType type, MappingMode mappingMode, ReferenceMode referenceMode) {
        // The modes are applied after the element has already been appended.
        VertexElement element = createElement(type);
        element.setMappingMode(mappingMode);
        element.setReferenceMode(referenceMode);
        return element;
    }

    /// <summary>
    /// Create and append an UV vertex element.
    /// </summary>
    /// <param name="uvMapping">The \link TextureMapping\endlink type of the new vertex element.</param>
    /// <returns>The vertex element being added.</returns>
    public VertexElementUV createElementUV(TextureMapping uvMapping) {
        VertexElementUV element = new VertexElementUV(uvMapping);
        this.addElement(element);
        return element;
    }

    /// <summary>
    /// Create and append an UV vertex element with specified mapping mode, reference mode, and \link TextureMapping\endlink
    /// type.
    /// </summary>
    /// <param name="uvMapping">The \link TextureMapping\endlink type of the new vertex element.</param>
    /// <param name="mappingMode">The mapping mode of the vertex element.</param>
    /// <param name="referenceMode">The reference mode of the vertex element.</param>
    /// <returns>The vertex element being added.</returns>
    public VertexElementUV createElementUV(TextureMapping uvMapping, MappingMode mappingMode,
                                           ReferenceMode referenceMode) {
        VertexElementUV element = this.createElementUV(uvMapping);
        element.setMappingMode(mappingMode);
        element.setReferenceMode(referenceMode);
        return element;
    }

    @Override
    final BoundingBox getBoundingBox(Matrix4 transform) {
        return BoundingBox.fromGeometry(this, transform);
    }

    static void onDeformerRemoved(ChangeEventArgs<Deformer> event) {
        event.item.owner = null;
    }

    /**
     * Reuses an existing material element or creates one. ALL_SAME with one index means every
     * polygon uses materialId; for example, 2 gives indices [2].
     */
    static void setAllSameMaterialIndex(Geometry geometry, int materialId) {
        VertexElementMaterial element = (VertexElementMaterial) geometry.getElement(VertexElementType.MATERIAL);
        if (element == null) {
            element = (VertexElementMaterial) geometry.createElement(VertexElementType.MATERIAL);
        }
        element.mappingMode = MappingMode.ALL_SAME;
        element.referenceMode = ReferenceMode.INDEX;
        element.indices.setBackingArray(new int[] { materialId });
    }

    /// <summary>
    /// The list of applied deformers.
    /// </summary>
    public <T extends Deformer> Collection<T> getDeformers2() {
        // Returns a typed view over the same deformer list, not a copy.
        return new ObjectCollectionView(this.deformers, Deformer.class);
    }
}
