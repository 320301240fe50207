/*
 * Holds a rendering technique and converts it to and from JSON. The technique has parameters keyed
 * by name, render states, a program name, and attribute and uniform string maps. read takes a
 * parsed JSON object (a HashMap of property names to values) and fills each field through TFIO
 * helpers or hand-written array parsing, and write emits the same properties through a JsonWriter.
 * The nested V1_TFParameters and V1_TFStates (with its V1_TFFunctions) follow the same read/write
 * pattern, and the technique hands its parameters and states entries to them. Each read calls
 * super.read first and readExtras last, and each write calls writeExtras just before ending the
 * object.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.Tuple;
import com.aspose.threed.utils.Tuple_1;
import com.aspose.threed.utils.Tuple_2;
import com.aspose.threed.utils.Tuple_4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class V1_TFTechnique extends TFObject {
    /**
     * One technique parameter: an optional node and semantic, an integer type, an element count,
     * and a value of any type that is carried through as read.
     */
    static class V1_TFParameters extends TFObject {
        private String node;
        private String semantic;
        private int type;
        private int count;
        private Object value;

	    @Override
	    public final void write( JsonWriter w ) throws IOException {
		    w.beginObject();
		    this.writeValueProperty( w,"value", this.value);
		    this.writeProperty( w,"semantic", this.semantic);
		    this.writeProperty( w,"node", this.node);
		    this.writeProperty( w,"type", this.type);
		    if (this.count > 1) {
			    this.writeProperty( w,"count", this.count);
		    }
		    this.writeExtras( w );
		    w.endObject();
	    }
	    public final String getNode()
	    {
	        return node;
	    }
	    public final void setNode(String value)
	    {
	        node = value;
	    }
	    public final String getSemantic()
	    {
	        return semantic;
	    }
	    public final void setSemantic(String value)
	    {
	        semantic = value;
	    }
	    public final void setType(int value)
	    {
	        type = value;
	    }
	    public final void setValue(Object value)
	    {
	        this.value = value;
	    }
	    @Override
	    public final void read(HashMap<String, Object> jo )
	    {
		    super.read(jo);
		    // Each property is read through a one-element array that acts as an out-parameter. The
		    // array is seeded with the current field, handed to TFIO.readProperty, and element 0
		    // is then copied back into the field.
		    int[] refvar_count = new int[] { count };
		    TFIO.readProperty( jo,"count", refvar_count);
		    this.count = refvar_count[0];
		    String[] refvar_node = new String[] { node };
		    TFIO.readProperty( jo,"node", refvar_node);
		    this.node = refvar_node[0];
		    String[] refvar_semantic = new String[] { semantic };
		    TFIO.readProperty( jo,"semantic", refvar_semantic);
		    this.semantic = refvar_semantic[0];
		    int[] refvar_type = new int[] { type };
		    TFIO.readProperty( jo,"type", refvar_type);
		    this.type = refvar_type[0];
		    // The value is taken from the lookup result even when the key is absent
		    Object[] refvar_value = new Object[1];
		    AsposeUtils.tryGetValue( jo,"value",  refvar_value);
		    this.value = refvar_value[0];
		    this.readExtras(jo);
	    }
    }
    static class V1_TFStates extends TFObject {
        /**
         * Render state values, each stored as a tuple. The field initializers supply the defaults
         * that stay in place when read finds no usable entry for a key.
         */
        static class V1_TFFunctions extends TFObject {
	        @Override
	        public final void write( JsonWriter w ) throws IOException {
		        w.beginObject();
		        this.writeProperty( w,"depthRange", this.depthRange);
		        // These tuples are written by hand as arrays of their known length, while the rest
		        // go through writeProperty. A null tuple is skipped entirely, with neither its
		        // name nor a value written.
		        if (this.depthMask != null) {
			        w.writePropertyName("depthMask");
			        w.beginArray(1);
			        w.writeValue(this.depthMask.getItem1());
			        w.endArray();
		        }
		        this.writeProperty( w,"depthFunc", this.depthFunc);
		        this.writeProperty( w,"frontFace", this.frontFace);
		        if (this.colorMask != null) {
			        w.writePropertyName("colorMask");
			        w.beginArray(4);
			        w.writeValue(this.colorMask.getItem1());
			        w.writeValue(this.colorMask.getItem2());
			        w.writeValue(this.colorMask.getItem3());
			        w.writeValue(this.colorMask.getItem4());
			        w.endArray();
		        }
		        if (this.blendFuncSeparate != null) {
			        w.writePropertyName("blendFuncSeparate");
			        w.beginArray(4);
			        w.writeValue(this.blendFuncSeparate.getItem1());
			        w.writeValue(this.blendFuncSeparate.getItem2());
			        w.writeValue(this.blendFuncSeparate.getItem3());
			        w.writeValue(this.blendFuncSeparate.getItem4());
			        w.endArray();
		        }
		        if (this.blendEquationSeparate != null) {
			        w.writePropertyName("blendEquationSeparate");
			        w.beginArray(2);
			        w.writeValue(this.blendEquationSeparate.getItem1());
			        w.writeValue(this.blendEquationSeparate.getItem2());
			        w.endArray();
		        }
		        this.writeProperty( w,"polygonOffset", this.polygonOffset);
		        this.writeProperty( w,"cullFace", this.cullFace);
		        this.writeProperty( w,"scissor", this.scissor);
		        this.writeProperty( w,"blendColor", this.blendColor);
		        if (this.lineWidth != null) {
			        w.writePropertyName("lineWidth");
			        w.beginArray(1);
			        w.writeValue(this.lineWidth.getItem1());
			        w.endArray();
		        }
		        this.writeExtras( w );
		        w.endObject();
	        }
	        /**
	         * Each field starts as a non-null tuple, so on a freshly built object none of the null
	         * checks in write skip anything.
	         */
	        private Tuple_4<Double,Double,Double,Double> blendColor = Tuple.create(0.0,0.0,0.0,0.0);
	        private Tuple_2<Integer,Integer> blendEquationSeparate = Tuple.create(GLConst.FUNC_ADD, GLConst.FUNC_ADD);
	        private Tuple_4<Integer,Integer,Integer,Integer> blendFuncSeparate = Tuple.create(GLConst.ONE, GLConst.ZERO, GLConst.ONE, GLConst.ZERO);
	        private Tuple_4<Boolean,Boolean,Boolean,Boolean> colorMask = Tuple.create(true, true, true, true);
	        private Tuple_1<Integer> cullFace = Tuple.create(GLConst.BACK);
	        private Tuple_1<Integer> depthFunc = Tuple.create(GLConst.LESS);
	        private Tuple_1<Boolean> depthMask = Tuple.create(true);
	        private Tuple_2<Double,Double> depthRange = Tuple.create(0.0,1.0);
	        private Tuple_1<Integer> frontFace = Tuple.create(GLConst.CCW);
	        private Tuple_1<Double> lineWidth = Tuple.create(1.0);
	        private Tuple_2<Double,Double> polygonOffset = Tuple.create(0.0,0.0);
	        private Tuple_4<Double,Double,Double,Double> scissor = Tuple.create(0.0,0.0,0.0,0.0);
	        @Override
	        public final void read(HashMap<String, Object> jo ) {
		        super.read(jo);
		        // TFIO.readProperty handles tuple properties such as blendColor directly.
		        // blendEquationSeparate, blendFuncSeparate, colorMask, depthMask and lineWidth are
		        // parsed by hand below.
		        Tuple_4[]refvar_blendColor = new Tuple_4[]{blendColor};
		        TFIO.readProperty(jo, "blendColor", refvar_blendColor);
		        this.blendColor = refvar_blendColor[0];
		        Tuple_2[]refvar_blendEquationSeparate = new Tuple_2[]{blendEquationSeparate};
		        // The hand-parsed arrays accept either a List or an Object[] from the parsed JSON.
		        // Any other shape, or a length other than the tuple's arity, leaves the seeded
		        // current value in place, so a three-element blendFuncSeparate array is ignored.
		        Object[] tempObj = new Object[1];
		        if (AsposeUtils.tryGetValue(jo, "blendEquationSeparate", tempObj)){
			        List<Object> list = null;
			        Object formatObj = tempObj[0];
			        if (formatObj instanceof List<?>)
			        {
				        list = (List<Object>) formatObj;
			        } else if (formatObj instanceof Object[])
			        {
				        Object[] arr = (Object[]) formatObj;
				        list = Arrays.asList(arr);
			        }
			        if (list != null && list.size() == 2) {
				        // Elements pass through AsposeUtils.asNumber and then intValue. For a
				        // Double, intValue drops the fraction, so 2.7 becomes 2.
				        int i0 = AsposeUtils.asNumber(list.get(0)).intValue();
				        int i1 = AsposeUtils.asNumber(list.get(1)).intValue();
				        refvar_blendEquationSeparate[0] = Tuple.create(i0, i1);
			        }
		        }
		        // Copying back unconditionally does no harm when nothing matched, because the
		        // holder still contains the previous field value.
		        this.blendEquationSeparate = refvar_blendEquationSeparate[0];
		        Tuple_4[]refvar_blendFuncSeparate = new Tuple_4[]{blendFuncSeparate};
		        tempObj = new Object[1];
		        if (AsposeUtils.tryGetValue(jo, "blendFuncSeparate", tempObj)){
			        List<Object> list = null;
			        Object formatObj = tempObj[0];
			        if (formatObj instanceof List<?>)
			        {
				        list = (List<Object>) formatObj;
			        } else if (formatObj instanceof Object[])
			        {
				        Object[] arr = (Object[]) formatObj;
				        list = Arrays.asList(arr);
			        }
			        if (list != null && list.size() == 4) {
				        int i0 = AsposeUtils.asNumber(list.get(0)).intValue();
				        int i1 = AsposeUtils.asNumber(list.get(1)).intValue();
				        int i2 = AsposeUtils.asNumber(list.get(2)).intValue();
				        int i3 = AsposeUtils.asNumber(list.get(3)).intValue();
				        refvar_blendFuncSeparate[0] = Tuple.create(i0, i1, i2, i3);
			        }
		        }
		        this.blendFuncSeparate = refvar_blendFuncSeparate[0];
		        Tuple_4[]refvar_colorMask = new Tuple_4[]{colorMask};
		        tempObj = new Object[1];
		        if (AsposeUtils.tryGetValue(jo, "colorMask", tempObj)){
			        List<Object> list = null;
			        Object formatObj = tempObj[0];
			        if (formatObj instanceof List<?>)
			        {
				        list = (List<Object>) formatObj;
			        } else if (formatObj instanceof Object[])
			        {
				        Object[] arr = (Object[]) formatObj;
				        list = Arrays.asList(arr);
			        }
			        if (list != null && list.size() == 4) {
				        // An element counts as true only when its string form is exactly "true". A
				        // Boolean true or the string "true" qualifies, while 1, "TRUE" or null
				        // gives false, so [true, 1, "true", null] yields (true, false, true,
				        // false).
				        boolean i0 = "true".equals(String.valueOf(list.get(0)));
				        boolean i1 = "true".equals(String.valueOf(list.get(1)));
				        boolean i2 = "true".equals(String.valueOf(list.get(2)));
				        boolean i3 = "true".equals(String.valueOf(list.get(3)));
				        refvar_colorMask[0] = Tuple.create(i0, i1, i2, i3);
			        }
		        }
		        this.colorMask = refvar_colorMask[0];
		        Tuple_1[]refvar_cullFace = new Tuple_1[]{cullFace};
		        TFIO.readProperty(jo, "cullFace", refvar_cullFace);
		        this.cullFace = refvar_cullFace[0];
		        Tuple_1[]refvar_depthFunc = new Tuple_1[]{depthFunc};
		        TFIO.readProperty(jo, "depthFunc", refvar_depthFunc);
		        this.depthFunc = refvar_depthFunc[0];
		        Tuple_1[]refvar_depthMask = new Tuple_1[]{depthMask};
		        tempObj = new Object[1];
		        if (AsposeUtils.tryGetValue(jo, "depthMask", tempObj)){
			        List<Object> list = null;
			        Object formatObj = tempObj[0];
			        if (formatObj instanceof List<?>)
			        {
				        list = (List<Object>) formatObj;
			        } else if (formatObj instanceof Object[])
			        {
				        Object[] arr = (Object[]) formatObj;
				        list = Arrays.asList(arr);
			        }
			        if (list != null && list.size() == 1) {
				        boolean i0 = "true".equals(String.valueOf(list.get(0)));
				        refvar_depthMask[0] = Tuple.create(i0);
			        }
		        }
		        this.depthMask = refvar_depthMask[0];
		        Tuple_2[]refvar_depthRange = new Tuple_2[]{depthRange};
		        TFIO.readProperty(jo, "depthRange", refvar_depthRange);
		        this.depthRange = refvar_depthRange[0];
		        Tuple_1[]refvar_frontFace = new Tuple_1[]{frontFace};
		        TFIO.readProperty(jo, "frontFace", refvar_frontFace);
		        this.frontFace = refvar_frontFace[0];
		        Tuple_1[]refvar_lineWidth = new Tuple_1[]{lineWidth};
		        tempObj = new Object[1];
		        if (AsposeUtils.tryGetValue(jo, "lineWidth", tempObj)){
			        List<Object> list = null;
			        Object formatObj = tempObj[0];
			        if (formatObj instanceof List<?>)
			        {
				        list = (List<Object>) formatObj;
			        } else if (formatObj instanceof Object[])
			        {
				        Object[] arr = (Object[]) formatObj;
				        list = Arrays.asList(arr);
			        }
			        if (list != null && list.size() == 1) {
				        // lineWidth keeps any fraction, because it uses doubleValue rather than
				        // intValue.
				        double i0 = AsposeUtils.asNumber(list.get(0)).doubleValue();
				        refvar_lineWidth[0] = Tuple.create(i0);
			        }
		        }
		        this.lineWidth = refvar_lineWidth[0];
		        Tuple_2[]refvar_polygonOffset = new Tuple_2[]{polygonOffset};
		        TFIO.readProperty(jo, "polygonOffset", refvar_polygonOffset);
		        this.polygonOffset = refvar_polygonOffset[0];
		        Tuple_4[]refvar_scissor = new Tuple_4[]{scissor};
		        TFIO.readProperty(jo, "scissor", refvar_scissor);
		        this.scissor = refvar_scissor[0];
		        this.readExtras(jo);
	        }
	    }

	    @Override
        public final void write(JsonWriter w) throws IOException {
            w.beginObject();
            // functions is written before enable. enable goes through writeValueProperty as a list
            // of integers.
            this.writeProperty(w,"functions",this.functions);
            this.writeValueProperty(w,"enable", this.enable);
            this.writeExtras(w);
            w.endObject();
        }
        /**
         * Codes listed under "enable". The list starts empty, and read replaces its contents when
         * the key is present.
         */
        private ArrayList<Integer> enable = new ArrayList<Integer>();
        private V1_TFFunctions functions;
        public final ArrayList<Integer> getEnable()
        {
            return enable;
        }
        @Override
        public final void read(HashMap<String, Object> jo )
        {
	        super.read(jo);
	        Object[] refvar_enable = new Object[] { enable };
	        if(AsposeUtils.tryGetValue(jo, "enable",  refvar_enable)) {
		        Object tmp = refvar_enable[0];
		        // The stored value is normalized to an array from either an Object[] or a List.
		        Object[] vars = tmp instanceof Object[] ? (Object[])tmp : tmp instanceof List ? ((List) tmp).toArray() : null;
		        // Clearing first makes a read replace the earlier entries rather than append to
		        // them. When the key is absent, the list is left as it was.
		        enable.clear();
		        for(int i=0;i<vars.length;i++) {
			        // An object entry cannot be turned into a number, so it is recorded as 0 to
			        // keep its position. Other entries become ints, so [5, {...}] gives [5, 0].
			        HashMap node = vars[i] instanceof HashMap ? (HashMap)vars[i] : null;
			        if( node != null) enable.add(0);
			        else
				        enable.add(AsposeUtils.asNumber(vars[i]).intValue());
		        }
	        }
	        V1_TFFunctions[]refvar_functions = new V1_TFFunctions[]{functions};
	        // The constructor reference gives TFIO a way to create the nested V1_TFFunctions
	        // object it reads into.
	        TFIO.readProperty(V1_TFFunctions::new, jo, "functions", refvar_functions);
	        this.functions = refvar_functions[0];
	        this.readExtras(jo);
        }
    }
    private HashMap<String,String> attributes;
    private HashMap<String,V1_TFParameters> parameters;
	/**
	 * Creates a parameter with the given type and stores it in parameters under the first
	 * argument, replacing any entry already under that key. The third argument is what is stored
	 * as the parameter's semantic. The parameter is returned so the caller can set more of its
	 * fields.
	 */
	public final V1_TFParameters addParameter(String semantic, int type, String lightNode) {
		V1_TFParameters para = new V1_TFParameters();
		para.setType(type);
		para.setSemantic(lightNode);
		parameters.put(semantic, para);
		return para;
	}
	/**
	 * Delegates with a null third argument, so the new parameter's semantic is null.
	 */
	public final V1_TFParameters addParameter(String semantic, int type ) {
		return addParameter(semantic, type, null);
		}
    private String program;
    private V1_TFStates states;
    private java.util.HashMap<String, String> uniforms;
    /**
     * All three maps are created here and are never reassigned. read passes attributes, parameters
     * and uniforms to TFIO directly rather than through holder arrays, so the fields keep these
     * same map objects.
     */
    public V1_TFTechnique()
    {
        attributes = new HashMap<String, String>();
        parameters = new HashMap<String, V1_TFParameters>();
        uniforms = new java.util.HashMap<String, String>();
    }
	@Override
	public final void write( JsonWriter w ) throws IOException {
		w.beginObject();
		// The cast selects the form of writeProperty that takes a map of TFObject values.
		this.writeProperty( w,"parameters", (Map<String, ? extends TFObject>)this.parameters);
		this.writeProperty( w,"states", this.states);
		this.writeProperty( w,"program", this.program);
		this.writeProperty( w,"attributes", this.attributes);
		this.writeProperty( w,"uniforms", this.uniforms);
		this.writeExtras( w );
		w.endObject();
	}
    public final HashMap<String, String> getAttributes()
    {
        return attributes;
    }
    public final HashMap<String, V1_TFParameters> getParameters()
    {
        return parameters;
    }
    public final void setProgram(String value)
    {
        program = value;
    }
    public final V1_TFStates getStates()
    {
        return states;
    }
    public final void setStates(V1_TFStates value)
    {
        states = value;
    }
    public final HashMap<String, String> getUniforms()
    {
        return uniforms;
    }
    @Override
    public final void read(HashMap<String, Object> jo )
    {
        super.read(jo);
        TFIO.readProperty( jo,"attributes", attributes);
        // The constructor reference lets TFIO create V1_TFParameters objects for the entries under
        // "parameters".
        TFIO.readProperty(V1_TFParameters::new, jo, "parameters",parameters);
        String[] refvar_program = new String[] { program };
        TFIO.readProperty( jo,"program", refvar_program);
        this.program = refvar_program[0];
        // states is seeded with its current value, and the V1_TFStates constructor reference is
        // passed so TFIO can build the nested object.
        V1_TFStates[] refvar_states = new V1_TFStates[] { states };
        TFIO.readProperty(V1_TFStates::new, jo, "states", refvar_states);
        this.states = refvar_states[0];
        TFIO.readProperty( jo,"uniforms", uniforms);
        this.readExtras(jo);
}
}
