/*
 * Holds one glTF node that is read from and written to JSON. loadFields copies known keys from a
 * parsed map into fields, and writeTo emits them in a fixed key order. onExtensionsLoaded picks up
 * a nested KHR_materials_common object as a KhrLightExtension. The constructor sets identity
 * transform defaults, which the read helpers may then replace.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class GltfNode extends GltfExtension
{
	private Matrix4 matrix;
	private ArrayList<String> children;
	/**
	 * Set to true by loadName when the JSON object has a "matrix" key; nothing here sets it back
	 * to false.
	 */
	boolean matrixDeclared = false;

	/**
	 * Overrides the inherited loadName without calling it, so for this class it only sets
	 * matrixDeclared.
	 */
	@Override
	protected final void loadName(HashMap<String, Object> jo)
	{
		if (jo.containsKey("matrix"))
		{
			this.matrixDeclared = true;
		}
	}

	private ArrayList<String> skeletons;
	private String skin;
	private String jointName;
	private ArrayList<String> meshes;
	private Tuple3<Double, Double, Double> translation;
	private Tuple4<Double, Double, Double, Double> rotation;
	private Tuple3<Double, Double, Double> scale;
	private String camera;
	KhrLightExtension materialsCommon;

	/**
	 * Holds the single "light" string read from a node's KHR_materials_common extension object.
	 */
	static class KhrLightExtension extends GltfExtension
	{
		private String light;

		@Override
		public final void writeTo(JsonWriter writer) throws IOException
		{
			writer.beginObject();
			writeString(writer, "light", this.light);
			writeExtensions(writer);
			writer.endObject();
		}

		public final String getLight()
		{
			return this.light;
		}

		public final void setLight(String value)
		{
			this.light = value;
		}

		/**
		 * Loads the base fields first, then reads "light" through a one-element slot seeded with
		 * the current value, then calls loadName last.
		 */
		@Override
		public final void loadFields(HashMap<String, Object> jo)
		{
			String[] lightRef = new String[1];
			lightRef[0] = this.light;
			super.loadFields(jo);
			ExtensibleProperty.readString(jo, "light", lightRef);
			this.light = lightRef[0];
			this.loadName(jo);
		}
	}

	/**
	 * The slot is seeded with the current value, so whatever readObject leaves in it is what gets
	 * stored.
	 */
	@Override
	protected final void onExtensionsLoaded(HashMap<String, Object> jo)
	{
		KhrLightExtension[] materialsCommonRef = new KhrLightExtension[1];
		materialsCommonRef[0] = this.materialsCommon;
		ExtensibleProperty.readObject(GltfFactories.khrLightExtension, jo, "KHR_materials_common", materialsCommonRef);
		this.materialsCommon = materialsCommonRef[0];
	}

	/**
	 * Defaults are the identity transform: an identity matrix, rotation quaternion (0, 0, 0, 1)
	 * with w last, unit scale and zero translation. The lists start empty, not null.
	 */
	public GltfNode()
	{
		children = new ArrayList<String>();
		matrix = new Matrix4(1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0);
		meshes = new ArrayList<String>();
		rotation = Tuple4.quad(0.0d, 0.0d, 0.0d, 1.0d);
		scale = Tuple3.triple(1.0d, 1.0d, 1.0d);
		skeletons = new ArrayList<String>();
		translation = Tuple3.triple(0.0d, 0.0d, 0.0d);
	}

	/**
	 * "meshes" is written only when the list has entries; every other key is handed to the write
	 * helpers as it is.
	 */
	@Override
	public final void writeTo(JsonWriter writer) throws IOException
	{
		writer.beginObject();
		writeList(writer, "skeletons", this.skeletons);
		writeString(writer, "skin", this.skin);
		writeString(writer, "camera", this.camera);
		if (this.meshes.size() != 0)
		{
			writeList(writer, "meshes", this.meshes);
		}
		writeList(writer, "children", this.children);
		writeVec3(writer, "scale", this.scale);
		writeString(writer, "jointName", this.jointName);
		writeVec4(writer, "rotation", this.rotation);
		writeMatrix(writer, "matrix", this.matrix);
		writeVec3(writer, "translation", this.translation);
		writeExtensions(writer);
		writer.endObject();
	}

	public final String getCamera()
	{
		return this.camera;
	}

	public final void setCamera(String value)
	{
		this.camera = value;
	}

	/**
	 * Returns the live list, so callers change the node's own children; getMeshes works the same
	 * way.
	 */
	public final ArrayList<String> getChildren()
	{
		return this.children;
	}

	/**
	 * Returns a clone, and setMatrix stores a clone, so a Matrix4 held outside never shares state
	 * with the node.
	 */
	public final Matrix4 getMatrix()
	{
		return this.matrix == null ? null : this.matrix.clone();
	}

	public final void setMatrix(Matrix4 value)
	{
		this.matrix = value == null ? null : value.clone();
	}

	public final ArrayList<String> getMeshes()
	{
		return this.meshes;
	}

	public final Tuple4<Double, Double, Double, Double> getRotation()
	{
		return this.rotation;
	}

	public final void setRotation(Tuple4<Double, Double, Double, Double> value)
	{
		this.rotation = value;
	}

	public final Tuple3<Double, Double, Double> getScale()
	{
		return this.scale;
	}

	public final void setScale(Tuple3<Double, Double, Double> value)
	{
		this.scale = value;
	}

	public final Tuple3<Double, Double, Double> getTranslation()
	{
		return this.translation;
	}

	public final void setTranslation(Tuple3<Double, Double, Double> value)
	{
		this.translation = value;
	}

	/**
	 * Each one-element array is an out-parameter for a static read helper. It is seeded with the
	 * current value (a clone for the matrix), and its contents are copied back afterward. List
	 * keys are read straight into the existing lists. super.loadFields runs before any field here,
	 * and loadName runs last.
	 */
	@Override
	public final void loadFields(HashMap<String, Object> jo)
	{
		String[] cameraRef = new String[1];
		cameraRef[0] = this.camera;
		String[] jointNameRef = new String[1];
		jointNameRef[0] = this.jointName;
		Matrix4[] matrixRef = new Matrix4[1];
		matrixRef[0] = this.matrix == null ? null : this.matrix.clone();
		Tuple4[] rotationRef = new Tuple4[1];
		rotationRef[0] = this.rotation;
		Tuple3[] scaleRef = new Tuple3[1];
		scaleRef[0] = this.scale;
		String[] skinRef = new String[1];
		skinRef[0] = this.skin;
		Tuple3[] translationRef = new Tuple3[1];
		translationRef[0] = this.translation;
		super.loadFields(jo);
		ExtensibleProperty.readString(jo, "camera", cameraRef);
		this.camera = cameraRef[0];
		ExtensibleProperty.readStringList(jo, "children", this.children);
		ExtensibleProperty.readString(jo, "jointName", jointNameRef);
		this.jointName = jointNameRef[0];
		ExtensibleProperty.readMatrixRef(jo, "matrix", matrixRef);
		this.matrix = matrixRef[0];
		ExtensibleProperty.readStringList(jo, "meshes", this.meshes);
		ExtensibleProperty.readQuad(jo, "rotation", rotationRef);
		this.rotation = rotationRef[0];
		ExtensibleProperty.readVec3(jo, "scale", scaleRef);
		this.scale = scaleRef[0];
		ExtensibleProperty.readStringList(jo, "skeletons", this.skeletons);
		ExtensibleProperty.readString(jo, "skin", skinRef);
		this.skin = skinRef[0];
		ExtensibleProperty.readVec3(jo, "translation", translationRef);
		this.translation = translationRef[0];
		this.loadName(jo);
	}
}
