/*
 * Base for the handlers that read and write one kind of FBX object. Each handler holds one type
 * key, the object class whose template it uses, and a node name that qualifies written names. On
 * export, writeObject only records connections, while writeWithOptions emits the header, an
 * optional scene reference and the properties block. On import, readObject takes the id and name
 * from the node, lets the subclass create the object and passes each child to readProperties;
 * linkObjects later attaches bind points and object references. Static helpers take version 6100
 * values from the node and later versions from the reader's context.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 Base class for all object loader.
*/
abstract class ObjectSerializer<T extends A3DObject> implements FormatHandler
{
    /**
     * Supported type keys; each constructor adds exactly one, and the default getTypeKey overloads
     * return the first.
     */
    protected ArrayList<TypeKey> infos;

	/**
	 Uses an empty group name.
	*/
	public ObjectSerializer(Class<?> objectClass, String name)
	{
		// Chains down to the four-argument constructor, so a call with (cls, "Model") ends with
		// group "" and node name "Model".
		this(objectClass, name, "");
	}

    /**
     The node name is the same as the type name.
    */
    public ObjectSerializer(Class<?> objectClass, String name, String groupName)
    {
        this(objectClass, name, groupName, name);
    }

    /**
     The node name qualifies the object names when they are written.
    */
    public ObjectSerializer(Class<?> objectClass, String name, String groupName, String nodeName)
    {
        this.infos = new ArrayList<TypeKey>();
        this.objectClass = objectClass;
        this.infos.add(new TypeKey(name, groupName));
        this.nodeName = nodeName;
    }

	/**
	 * Class whose template resolveProperty looks up through the version's name mapper.
	 */
	private Class<?> objectClass;

    @Override
    public final java.util.ArrayList<TypeKey> getSupportedTypes()
    {
        return this.infos;
    }

    @Override
    public final void writeObject(ExportContext context, A3DObject object)
    {
        // Only connections are recorded here; the node itself is written by writeWithOptions.
        this.addConnections(context, (T)object);
    }

	@Override
	public final void writeWithOptions(ExportContext context, A3DObject object, FbxWriter writer) throws IOException {
        this.writeHeader(context, writer, (T)object);
        Scene scene = null;
        if (object instanceof SceneObject) scene = ((SceneObject)object).scene;
        // Objects of the exported scene itself, or of no scene, get no reference entry.
        if (null != scene && scene != context.scene)
        {
            // Without an fbx:ReferenceTo object, the node points at its own scene by writing "Doc"
            // and that scene's id. Otherwise it writes "ReferenceTo" and the name the context has
            // recorded for the object.
            if (null == getReferenceTo(object))
            {
                writer.writeString("Doc");
                writer.writeLong(context.getObjectId(scene));
            }
            else
            {
                NamedEntry entry = context.getReference(object);
                writer.writeString("ReferenceTo");
                writer.writeString(entry.name);
            }
        }
        // The properties block is closed with endBlock, and endProperty then ends the node that
        // writeHeader opened with beginNode.
        writer.beginBlock();
        this.writeProperties(context, (T)object, writer);
        writer.endBlock();
        writer.endProperty();
	}

    /**
     * The node is named after the type key's group. It carries the object id, the object name
     * qualified by nodeName, and the header name, which subclasses can change through
     * getHeaderName or getTypeKey.
     */
    protected void writeHeader(ExportContext context, FbxWriter writer, T object) throws IOException {
        TypeKey typeKey = this.getTypeKey(object);
        writer.beginNode(typeKey.getGroupName());
        writer.writeLong(context.getObjectId(object));
        writer.writeString(FbxUtil.qualify(this.nodeName, object.getName()));
        String headerName = this.getHeaderName(object, typeKey);
        writer.writeString(headerName);
    }

    protected String getHeaderName(T object, TypeKey typeKey) {
        return typeKey.getName();
    }

    protected TypeKey getTypeKey(T object) {
        return this.infos.get(0);
    }
    
    // Adds connections for the object's object-valued properties.
    protected void addConnections(ExportContext context, T object)
    {
        // Objects for which FbxUtil.typeOf gives null add no connections.
        if (FbxUtil.typeOf(object) == null) return;
        PropertyCollection properties = object.getProperties();
        for (int i = 0; i < properties.size(); i++) {
            Property p = properties.get(i);
            // Properties with kind bit 1 set are skipped, as are values that are not A3DObjects.
            // Each remaining property adds an OP connection from the referenced object to this
            // object, labelled with the property name.
            if ((p.kind & 1) == 1) continue;
            if (!(p.getValue() instanceof A3DObject)) continue;
            A3DObject refObject = (A3DObject) p.getValue();
            if (refObject == null) continue;
            context.addConnection(PairKind.OP, refObject, null, object, p.getName());
        }
    }

    // Writes the object's properties block.
    protected void writeProperties(ExportContext context, T object, FbxWriter writer) throws IOException {
        context.writeProperties(writer, object);
    }

	@Override
	public A3DObject readObject(FbxSceneReader reader, PropertyReader node) throws IOException {
		long id = 0;
		String name = "";
		// Before 7000, a node with exactly two values holds the name first; from 7000 on, a node
		// with at least two values holds the id and then the name. Any other shape leaves id 0 and
		// an empty name, so a version 7500 node with one value creates an unnamed object.
		if (reader.getVersionInfo().version < 7000 && node.getCount() == 2)
		{
			String nameAttribute = node.getString(0);
			name = FbxUtil.unqualify(nameAttribute);
		}
		else
		{
			if (reader.getVersionInfo().version >= 7000 && node.getCount() >= 2)
            {
                id = node.getLong(0);
                String nameAttribute = node.getString(1);
				name = FbxUtil.unqualify(nameAttribute);
            }
		}
		TypeKey info = this.getTypeKey(node);
        T obj = (T)this.createObject(reader.getScene(), info, name);
        // An id of 0 leaves the object's _objectId as createObject set it.
        if(id != 0)
        {
            obj._objectId = id;
        }
		this.readChildren(reader, obj, node);
		return obj;
	}

    protected TypeKey getTypeKey(PropertyReader node) {
        return this.infos.get(0);
    }

    @Override
    public abstract A3DObject createObject(Scene scene, TypeKey info, String name);

	/**
	 * Every child must be accepted by readProperties; the first one it rejects aborts the import
	 * with an ImportException naming the child, the object's class and the object's name.
	 */
	public void readChildren(FbxSceneReader reader, T obj, PropertyReader node) throws IOException {
		Enumerator enumerator = node.enumerator();
		while (enumerator.moveNext())
		{
		    PropertyReader child = (PropertyReader) enumerator.getCurrent();
		    boolean readProperty = this.readProperties(reader, obj, child);
            if(!readProperty)
            {
                throw new ImportException((new StringBuilder ()).append("Illegal property ").append(child.getName()).append(" while deserializing ").append(obj.getClass())
                    .append(" ").append(obj.getName()).toString());
            }
		}
	}

	// Handles the child nodes common to all objects; returns false for unknown ones
	@Override
	public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader top) throws IOException {
		// Properties70 and Properties60 go to the reader's loadProperties with this handler, and
		// NodeAttributeName renames the object from its first value. MultiLayer, MultiTake,
		// Shading and Culling are accepted and ignored, and subclasses override this method to
		// accept more names.
		String name = top.getName();
		if ("Properties70".equals(name)||"Properties60".equals(name))
		{
			reader.loadProperties(obj, top, this);
		}
		else
		{
			if ("NodeAttributeName".equals(name))
			{
				obj.setName(top.getString(0));
			}
			else
			{
				if ("MultiLayer".equals(name) || "MultiTake".equals(name))
				{
				}
				else
				{
					if ("Shading".equals(name))
					{
						return true;
					}
					else
					{
						if ("Culling".equals(name))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 Applies a property record to the object.
	 */
	@Override
	public void readMetadata(FbxSceneReader reader, A3DObject obj, FbxPropertyRecord rec)
	{
		FbxUtil.applyProperty(obj, rec, true, reader.getVersionInfo());
	}
	@Override
	public final void linkObjects(FbxSceneReader reader, A3DObject parent, String propertyName, A3DObject top, String objectName)
	{
		// The unchecked cast assumes top is a T; the default linkObjectsTyped ignores propertyName
		// and links through linkBindPoints.
		this.linkObjectsTyped(reader, parent, propertyName, (T)top, objectName);
	}

	protected String nodeName;

	// Resolve the object property by name and possible alises via template names.
    private Property resolveProperty(FbxNameMapperBase nameMapper, A3DObject value, String name, FbxPropertyInfo[] out_info) {
        // A name found as an alias in the class's template resolves to the template's property
        // name. When the object lacks that property, it is created under the given name, or else
        // found by that name, and then set to the template default. Names that are not an alias
        // fall back to a plain findProperty, and out_info[0] receives the matched template entry
        // or null.
        PropertyTemplate propTemplate = nameMapper.findTemplate(this.objectClass);
		
        out_info[0] = null;
        if (propTemplate != null) {
            out_info[0] = propTemplate.findByAlias(name);
		}
        if (out_info[0] != null) {
            Property p = value.findProperty(out_info[0].getName());
			if(null == p)
			{
				p = value.getProperties().createProperty(name);
				if(null == p)
				{
					p = value.findProperty(name);
				}
				p.setValue(out_info[0].defaultValue);
			}
			return p;
		}
        return value.findProperty(name);
	}

	protected void linkObjectsTyped(FbxSceneReader reader, A3DObject parent, String propertyName, T top, String objectName)
	{
		linkBindPoints(reader, parent, top, objectName);
	}

	protected final void linkBindPoints(FbxSceneReader reader, A3DObject parent, A3DObject top, String obectName) {
		FbxNameMapperBase nameMapper = reader.getVersionInfo();
        FbxPropertyInfo[] out_info = new FbxPropertyInfo[1];
        AnimationChannel[] out_channel = new AnimationChannel[1];
        // A bind point parent is attached to the resolved property and appended to that property's
        // bindPoints list, which is created on first use.
        if (parent instanceof BindPoint)
        {
            BindPoint binding = (BindPoint)parent;
            Property parentProperty = resolveProperty(nameMapper, top, obectName, out_info);
            FbxPropertyInfo parentInfo= out_info[0];
            if(null!=parentProperty)
            {
                binding.setProperty(parentProperty);
                if(null==parentProperty.bindPoints)
                {
                    parentProperty.bindPoints = new LinkedNodeList<BindPoint>();
                }
                parentProperty.bindPoints.appendValue(binding);
            }
            // When the matched entry's alias differs from its name and it has no nested accessors,
            // a channel stored under the alias is moved to the template name: with alias A and
            // name B, channels[A] is re-keyed as channels[B].
            boolean isAlias = parentInfo != null && ! parentInfo.getName().equals(parentInfo.getAlias());
            if(isAlias && parentInfo.nestedAccessors == null)
            {
                if(PathUtils.tryGetValue(binding.channels, parentInfo.getAlias(), out_channel))
                {
                    AnimationChannel channel = out_channel[0];
                    binding.channels.remove(parentInfo.getAlias());
                    // Update the channel lookup for property connections
                    binding.channels.put(parentInfo.getName(), channel);
                }
            }
        }
        // The exact property name is tried before template aliases. The value is replaced by
        // parent only when the property already holds an A3DObject; a null or plain value stays as
        // it is.
        if (null != obectName)
        {
            Property p = top.findProperty(obectName);
			if(null == p)
			{
				p = resolveProperty(nameMapper, top, obectName, out_info);
			}
            if (p != null && p.getValue() instanceof A3DObject)
            {
				p.setValue(parent);
            }
		}
	}
    /**
     * The factory must create an array of a reference type, because the array is cast to Object[]
     * before the list is copied in.
     */
    protected final <U> void writeList(ArrayFactory<U> factory, FbxWriter writer, String name, List<U> value) throws IOException {
        Object[] ul = (Object[]) factory.createArray(value.size());
        value.toArray(ul);
        writeProperty(writer, name, ul);
    }

    /**
     * Writes a node holding the array value.
     */
    protected static void writeProperty(FbxWriter writer, String name, Object value) throws IOException {
        // One node holds the whole array and is ended with endProperty.
        writer.beginNode(name);
        writer.writeArray(value);
        writer.endProperty();
    }

    protected static void writeVector3s(FbxWriter writer, String propName, FbxGlobalSettings s, PointCollector value) throws IOException {
        // Flattens the points as x, y, z triples, written as one property: two points give the six
        // doubles x0, y0, z0, x1, y1, z1.
        double[] dl =new double[value.size() * 3];
	    int pos = 0;
        FbxUtil.isLegacyMode();
        Struct.byVal(FbxUtil.zFlipMatrix);
        for (int i = 0; i < value.size(); i++) {
            Vector3 vector3 = value.getVector3(i);
            dl[pos++] = vector3.x;
            dl[pos++] = vector3.y;
            dl[pos++] = vector3.z;
        }
	    writer.writeProperty(propName, dl);
    }

    protected static void writeFVector3s(FbxWriter writer, String propName, FbxGlobalSettings s, CurveData value) throws IOException {
        // Same layout as writeVector3s, taking the float components of each curve point.
        double[] dl =new double[value.size() * 3];
        int pos = 0;
        FbxUtil.isLegacyMode();
        Struct.byVal(FbxUtil.zFlipMatrix);
        for (int i = 0; i < value.size(); i++) {
            FVector3 vector3 = value.getVector3(i);
            dl[pos++] = vector3.x;
            dl[pos++] = vector3.y;
            dl[pos++] = vector3.z;
        }
        writer.writeProperty(propName, dl);
    }

    protected static void writeVector4s(FbxWriter writer, String propName, FbxGlobalSettings s, PointCollector value) throws IOException {
        // Four doubles per point, x, y, z and w; the shift by 2 multiplies the size by 4.
        double[] dl = new double[value.size() << 2];
        int pos = 0;
        FbxUtil.isLegacyMode();
        Struct.byVal(FbxUtil.zFlipMatrix);
        for (int i = 0; i < value.count; i++) {
            Vector4 vector4 = value.getVector(i);
            dl[pos++] = vector4.x;
            dl[pos++] = vector4.y;
            dl[pos++] = vector4.z;
            dl[pos++] = vector4.w;
        }
        writer.writeProperty(propName, dl);
    }

    protected static Matrix4 readMatrix(PropertyReader node, FbxSceneReader reader) throws IOException {
	    // Version 6100 reads the node's own double values, and later versions read the reader
	    // context's double array. Either source must hold exactly 16 values, filled row by row
	    // from m00 to m33; anything else, such as 9 values, yields the identity matrix.
	    if(reader.getVersionInfo().version == 6100)
        {
            if(node.getCount() == 16)
            {
                Matrix4 m = new Matrix4();
                m.m00= node.doubleValues.data[0]; m.m01 = node.doubleValues.data[1]; m.m02= node.doubleValues.data[2]; m.m03= node.doubleValues.data[3];
                m.m10= node.doubleValues.data[4]; m.m11= node.doubleValues.data[5]; m.m12= node.doubleValues.data[6]; m.m13= node.doubleValues.data[7];
                m.m20= node.doubleValues.data[8]; m.m21= node.doubleValues.data[9]; m.m22= node.doubleValues.data[10]; m.m23= node.doubleValues.data[11];
                m.m30= node.doubleValues.data[12]; m.m31 = node.doubleValues.data[13]; m.m32= node.doubleValues.data[14]; m.m33= node.doubleValues.data[15];
                return m;
            }
        } else
        {
            WeightList weights;
            if ((weights = reader.getContext().asDoubleArray()) != null)
            {
                if (weights.size() == 16)
                {
                    Matrix4 m = new Matrix4();
                    double[] data = weights.data;
                    m.m00 = data[0];
                    m.m01 = data[1];
                    m.m02 = data[2];
                    m.m03 = data[3];
                    m.m10 = data[4];
                    m.m11 = data[5];
                    m.m12 = data[6];
                    m.m13 = data[7];
                    m.m20 = data[8];
                    m.m21 = data[9];
                    m.m22 = data[10];
                    m.m23 = data[11];
                    m.m30 = data[12];
                    m.m31 = data[13];
                    m.m32 = data[14];
                    m.m33 = data[15];
                    return m;
                }
            }
        }
        return Matrix4.getIdentity();
    }

    protected static void readVector3s(PropertyReader node, FbxSceneReader reader, PointCollector modelVertices) throws IOException {
	    // Version 6100 passes the node's double values with its count; later versions pass the
	    // context's double array as is.
	    if(reader.getVersionInfo().version == 6100)
        {
            FbxUtil.writeDouble3s(modelVertices, node.doubleValues,node.getCount());
        }
        else
        {
            FbxUtil.writeDouble3s(modelVertices, reader.getContext().asDoubleArray());
        }
    }

    protected static void readFVector3s(PropertyReader node, FbxSceneReader reader, CurveData modelVertices) throws IOException {
        if(reader.getVersionInfo().version == 6100)
        {
            FbxUtil.writeFloat3s(modelVertices, node.doubleValues,node.getCount());
        }
        else
        {
            FbxUtil.writeFloat3s(modelVertices, reader.getContext().asDoubleArray());
        }
    }

    protected static void readVector4s(PropertyReader node, FbxSceneReader reader, PointCollector value) throws IOException {
        if(reader.getVersionInfo().version == 6100)
        {
            FbxUtil.writeDouble4s(value, node.doubleValues,node.getCount());
        }
        else
        {
            FbxUtil.writeDouble4s(value, reader.getContext().asDoubleArray());
        }
    }

    /**
     * For version 6100 the list is sized to the node's value count and the node's first getCount()
     * doubles are copied into it.
     */
    protected static void readWeights(PropertyReader node, FbxSceneReader reader, WeightList sw) throws IOException {
        // Later versions take their values from the reader context's double array through
        // assignFrom; a 6100 node with no values leaves the list resized to zero.
        if(reader.getVersionInfo().version == 6100)
        {
            sw.resizeZeroed(node.getCount());
            if(node.getCount() > 0)
            {
                System.arraycopy(node.doubleValues.data, 0, sw.data, 0, node.getCount());
            }
        }
        else
        {
            sw.assignFrom(reader.getContext().asDoubleArray());
        }
    }
    protected static void readIndices(PropertyReader node, FbxSceneReader reader, IndexList il) throws IOException {
        // Version 6100 sizes the list to the node's count and copies its int values; later
        // versions hand the context's int array to setBackingArray.
        if(reader.getVersionInfo().version == 6100)
        {
            il.setLengthWith(node.getCount(),0);
            if(node.getCount() > 0)
            {
                System.arraycopy(node.intValues,0, il.values,0,node.getCount());
            }
        }
        else
        {
            il.setBackingArray(reader.getContext().asIntArray());
        }
    }

    /**
     * Retrieve the referenced object of the given {@link A3DObject}, null will be returned if the reference is not
     * found
     *
     * @param s object holding the reference
     * @return the referenced object or null
     */
    public static A3DObject getReferenceTo(A3DObject s) {
        // Objects without properties return null at once, and an fbx:ReferenceTo value that is not
        // an A3DObject also gives null.
        if (!s.hasProperties())
            return null;
        Property p = s.getProperties().getProperty("fbx:ReferenceTo");
        Object val = p == null ? null : p.getValue();
        return val instanceof A3DObject ? (A3DObject) val : null;
    }
}
