/*
 * Maps a scene node to and from parsed JSON maps. This covers its camera, children, meshes, skin
 * and skeleton references by id, and its transform both as a matrix and as translation, rotation
 * and scale. read fills list fields in place and replaces the other fields through one-element
 * holders. afterRead then records in useMatrix whether the input carried a "matrix" key.
 * readExtensions handles the KHR_materials_common extension, whose nested object carries a light
 * id.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Tuple;
import com.aspose.threed.utils.Tuple_3;
import com.aspose.threed.utils.Tuple_4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class V1_TFNode extends TFSerializable
{
    /**
     * Becomes true only in afterRead, when the input has a "matrix" key; nothing here sets it back
     * to false, so once true it stays true across later reads of the same node.
     */
    boolean useMatrix = false;
    
    /**
     * Reads KHR_materials_common into kHR_materials_common through a holder seeded with the
     * current value.
     */
    @Override
    protected final void readExtensions(HashMap<String,Object> values)
    {
        V1_TFKHR_materials_common[] materialsCommon = new V1_TFKHR_materials_common[] {this.kHR_materials_common};
        TFIO.read(Types.NODE_MATERIALS_COMMON, values, "KHR_materials_common", materialsCommon);
        this.kHR_materials_common = materialsCommon[0];
    }
    
    /**
     * Only the presence of the "matrix" key matters here; its value is read separately in read.
     */
    @Override
    protected final void afterRead(HashMap<String,Object> values)
    {
        if(values.containsKey("matrix"))
        {
            this.useMatrix = true;
        }
    }
    
    /**
     * Node-level extension object holding one light id; read and write handle that single field
     * plus extensions.
     */
    static class V1_TFKHR_materials_common extends TFSerializable
    {
        private String light;
        
        public final String getLight()
        {
            return light;
        }
        
        public final void setLight(String value)
        {
            light = value;
        }
        
        @Override
        public final void write(JsonWriter s) throws IOException
        {
            s.beginObject();
            writeProperty(s, "light", this.light);
            writeExtensions(s);
            s.endObject();
        }
        
        @Override
        public final void read(HashMap<String, Object> javaScriptObject)
        {
            super.read(javaScriptObject);
            String[] lightValue = {this.light};
            TFIO.read(javaScriptObject, "light", lightValue);
            this.light = lightValue[0];
            afterRead(javaScriptObject);
        }
    }
    
    V1_TFKHR_materials_common kHR_materials_common;
    
    private String camera;
    
    /**
     * children, meshes and skeletons are id lists created empty and filled in place by read; their
     * getters return the live lists.
     */
    private ArrayList<String> children;
    
    private String jointName;
    
    /**
     * Identity by default, as set in the constructor. It is kept alongside translation, rotation
     * and scale, and both forms are written.
     */
    private Matrix4 matrix = null;
    
    private ArrayList<String> meshes;
    
    private Tuple_4<Double, Double, Double, Double> rotation;
    
    private Tuple_3<Double, Double, Double> scale;
    
    private ArrayList<String> skeletons;
    
    private String skin;
    
    private Tuple_3<Double, Double, Double> translation;
    
    /**
     * Sets up the identity transform: identity matrix, rotation (0, 0, 0, 1), scale (1, 1, 1) and
     * translation (0, 0, 0), with empty id lists. Any exception is rethrown unchecked.
     */
    public V1_TFNode()
    {
        try
        {
            this.children = new ArrayList<String>();
            this.matrix = new Matrix4(1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1);
            this.meshes = new ArrayList<String>();
            this.rotation = Tuple.create( 0.0, 0.0, 0.0, 1.0);
            this.scale = Tuple.create( 1.0, 1.0, 1.0);
            this.skeletons = new ArrayList<String>();
            this.translation = (Tuple_3<Double,Double,Double>) Tuple.create( 0.0 , 0.0, 0.0);
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    
    }
    
    /**
     * Writes every field in a fixed order. meshes is the only list skipped when empty; skeletons
     * and children are always passed to writeArray. The matrix and translation, rotation and scale
     * are all written regardless of useMatrix.
     */
    @Override
    public final void write(JsonWriter s) throws IOException
    {
        s.beginObject();
        writeArray(s, "skeletons", this.skeletons);
        writeProperty(s, "skin", this.skin);
        writeProperty(s, "camera", this.camera);
        if(!this.meshes.isEmpty())
        {
            writeArray(s, "meshes", this.meshes);
        }
        writeArray(s, "children", this.children );
        writeProperty(s, "scale", this.scale);
        writeProperty(s, "jointName", this.jointName);
        writeProperty(s, "rotation", this.rotation);
        writeProperty(s, "matrix", this.matrix);
        writeProperty(s, "translation", this.translation);
        writeExtensions(s);
        s.endObject();
    }
    
    
    public final String getCamera()
    {
        return camera;
    }
    
    public final void setCamera(String value)
    {
        camera = value;
    }
    
    
    public final ArrayList<String> getChildren()
    {
        return children;
    }
    
    
    /**
     * The getter and setter hand out and store a clone rather than the stored or given reference;
     * null stays null.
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
        return meshes;
    }
    
    
    /**
     * The rotation, scale and translation accessors pass the tuple reference through as is.
     */
    public final Tuple_4<Double,Double,Double,Double> getRotation()
    {
        return rotation;
    }
    
    public final void setRotation(Tuple_4<Double,Double,Double,Double> value)
    {
        rotation = value;
    }
    
    
    public final Tuple_3<Double,Double,Double> getScale()
    {
        return scale;
    }
    
    public final void setScale(Tuple_3<Double,Double,Double> value)
    {
        scale = value;
    }
    
    
    public final Tuple_3<Double,Double,Double> getTranslation()
    {
        return translation;
    }
    
    public final void setTranslation(Tuple_3<Double,Double,Double> value)
    {
        translation = value;
    }
    
    /**
     * Reads each field in turn. Lists are filled in their existing instances, while camera,
     * jointName, matrix, rotation, scale, skin and translation go through holders seeded with
     * their current values. afterRead then sets useMatrix.
     */
    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        String[] cameraValue = {this.camera};
        TFIO.read(javaScriptObject, "camera", cameraValue);
        this.camera = cameraValue[0];
        TFIO.read(javaScriptObject, "children", this.children);
        String[] jointNameValue = {this.jointName};
        TFIO.read(javaScriptObject, "jointName", jointNameValue);
        this.jointName = jointNameValue[0];
        Matrix4[] matrixValue = {this.matrix == null ? null : this.matrix.clone()};
        TFIO.read(javaScriptObject, "matrix", matrixValue);
        this.matrix = matrixValue[0];
        TFIO.read(javaScriptObject, "meshes", this.meshes);
        
        // The holders are raw Tuple_4 and Tuple_3 arrays, so assigning the result back to the
        // typed field is an unchecked conversion.
        Tuple_4[] rotationValue = {this.rotation};
        TFIO.read(javaScriptObject, "rotation", rotationValue);
        this.rotation = rotationValue[0];
        
        Tuple_3[] scaleValue = {this.scale};
        TFIO.read(javaScriptObject, "scale", scaleValue);
        this.scale = scaleValue[0];
        
        TFIO.read(javaScriptObject, "skeletons", this.skeletons);
        String[] skinValue = {this.skin};
        TFIO.read(javaScriptObject, "skin", skinValue);
        this.skin = skinValue[0];
        Tuple_3[] translationValue = {this.translation};
        TFIO.read(javaScriptObject, "translation", translationValue);
        this.translation = translationValue[0];
        
        afterRead(javaScriptObject);
    }
}
