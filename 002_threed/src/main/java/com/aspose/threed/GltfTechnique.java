/*
 * Models a glTF technique: named parameters, attribute and uniform maps from names to strings, a
 * program id and an optional set of render states, with nested classes for one parameter, for the
 * states and for their state functions. Every class writes itself as one JSON object through
 * writeTo and fills itself from a parsed field map through loadFields, which calls
 * super.loadFields first and loadName last. On load, nested objects are built through
 * GltfFactories, and single values pass through one-element arrays. Constructors create the maps
 * and the enable list because load and add calls fill them in place.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The technique object declaring a combination of states and uniforms to be used typically for multiple shader programs with different parameters.
 */
class GltfTechnique extends GltfExtension {
    /**
     * Keys go out in the order parameters, states, program, attributes, uniforms, then extensions.
     * The raw Map cast lets the map of TechniqueParameter values go to writeMap. states is a
     * single nested object that stays null until it is set or loaded, and it goes through
     * writeOptional instead.
     */
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeMap(writer, "parameters", (Map) this.parameters);
        writeOptional(writer, "states", this.states);
        writeString(writer, "program", this.program);
        writeStringMap(writer, "attributes", this.attributes);
        writeStringMap(writer, "uniforms", this.uniforms);
        writeExtensions(writer);
        writer.endObject();
    }

    private HashMap<String, String> attributes;
    /**
     * Keyed by parameter name; addParameter replaces any earlier entry of the same name, as
     * HashMap.put does.
     */
    private HashMap<String, TechniqueParameter> parameters;
    private String program;
    /**
     * Null until setStates is called or loadFields reads a states object.
     */
    private GltfTechnique.TechniqueStates states;
    private HashMap<String, String> uniforms;

    /**
     * Add a parameter with the specified semantic.
     */
    public final GltfTechnique.TechniqueParameter addParameter(String name, int type, String semantic) {
        TechniqueParameter p;
        p = new GltfTechnique.TechniqueParameter();
        p.setType(type);
        p.setSemantic(semantic);
        this.parameters.put(name, p);
        return p;
    }

    /**
     * Add a parameter with the specified name.
     */
    public final GltfTechnique.TechniqueParameter addParameter(String name, int type) {
        // Delegates with a null semantic, giving a parameter that is typed but has no semantic.
        return addParameter(name, type, (String)null);
    }

    /**
     * Create an empty technique.
     */
    public GltfTechnique(){
            // The maps must exist before use, because loadFields and addParameter put entries into
            // them rather than assigning new maps; states and program stay null.
            this.attributes = new HashMap<String, String>();
            this.parameters = new HashMap<String, TechniqueParameter>();
            this.uniforms = new HashMap<String, String>();
    }

    /**
     * Get attributes which can be reference through a semantic or a customized id.
     */
    public final HashMap<String, String> getAttributes() {
        // Returns the live map, not a copy, so changes made through it show up in what writeTo
        // emits.
        return this.attributes;
    }

    /**
     * Get parameter defined in this {GltfTechnique}.
     */
    public final HashMap<String, GltfTechnique.TechniqueParameter> getParameters() {
        // The same map that addParameter fills; entries added or removed through it change the
        // parameters writeTo emits.
        return this.parameters;
    }

    /**
     * Set the program quoted by this {GltfTechnique}.
     */
    public final void setProgram(String program) {
        this.program = program;
    }

    /**
     * Get the {TechniqueStates} of this {GltfTechnique}.
     */
    public final GltfTechnique.TechniqueStates getStates() {
        return this.states;
    }

    /**
     * Set the {TechniqueStates} of this {GltfTechnique}.
     */
    public final void setStates(GltfTechnique.TechniqueStates states) {
        this.states = states;
    }

    /**
     * Get the uniform defined in this {GltfTechnique}.
     */
    public final HashMap<String, String> getUniforms() {
        return this.uniforms;
    }

    /**
     * The attributes, parameters and uniforms keys are read into the existing maps, the parameters
     * through the technique-parameter factory; program and states come back through the
     * one-element arrays.
     */
    @Override
    public final void loadFields(HashMap<String, Object> fields) {
        // Java has no out parameters, so each reader gets a one-element array seeded with the
        // current field and copied back after the call; the field changes only if the reader
        // writes the slot.
        String[] _program = new String[1];
        GltfTechnique.TechniqueStates[] _states = new GltfTechnique.TechniqueStates[1];
        super.loadFields(fields);
        ExtensibleProperty.readStringMap(fields, "attributes", this.attributes);
        ExtensibleProperty.readObjectMap(GltfFactories.techniqueParameter, fields, "parameters", this.parameters);
        _program[0] = this.program;
        ExtensibleProperty.readString(fields, "program", _program);
        this.program = _program[0];
        _states[0] = this.states;
        ExtensibleProperty.readObject(GltfFactories.techniqueStates, fields, "states", _states);
        this.states = _states[0];
        ExtensibleProperty.readStringMap(fields, "uniforms", this.uniforms);
        loadName(fields);
    }

    /**
     * {TechniqueParameter} defines a customized parameter used by {GltfTechnique}.
     */
    static class TechniqueParameter extends GltfExtension {
        /**
         * Writes value, semantic, node and type in that order. count appears only when it is above
         * 1, so a default 0 or a count of 1 is left out, while a count of 3 is written as count 3.
         */
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeValue(writer, "value", this.value);
            writeString(writer, "semantic", this.semantic);
            writeString(writer, "node", this.node);
            writeInt(writer, "type", this.type);
            if(count > 1) {
                writeInt(writer, "count", count);
            }
            writeExtensions(writer);
            writer.endObject();
        }

        /**
         * Get the node quoted by the target parameter.
         */
        public final String getNode() {
            return this.node;
        }

        /**
         * Set the node quoted by this parameter.
         */
        public final void setNode(String value) {
            this.node = value;
        }

        /**
         * Get the semantic
         */
        public final String getSemantic() {
            return this.semantic;
        }

        /**
         * Set the semantic of this parameter.
         */
        public final void setSemantic(String value) {
            this.semantic = value;
        }

        /**
         * Set the type of this parameter.
         */
        public final void setType(int type) {
            this.type = type;
        }

        /**
         * Only loadFields sets this, so parameters made by addParameter keep 0.
         */
        private int count;
        private String node;
        private String semantic;
        private int type;
        /**
         * Any JSON value, stored as loadFields finds it with no type check.
         */
        private Object value;

        /**
         * Set a concrete value.
         */
        public final void setValue(Object value) {
            this.value = value;
        }

        /**
         * count and type go through readInt, and node and semantic through readString, each seeded
         * with its current value; value is taken straight from the map.
         */
        @Override
        public final void loadFields(HashMap<String, Object> fields) {
            int[] _count = new int[1];
            String[] _node = new String[1];
            String[] _semantic = new String[1];
            int[] _type = new int[1];
            Object[] _value = new Object[1];
            super.loadFields(fields);
            _count[0] = this.count;
            ExtensibleProperty.readInt(fields, "count", _count);
            this.count = _count[0];
            _node[0] = this.node;
            ExtensibleProperty.readString(fields, "node", _node);
            this.node = _node[0];
            _semantic[0] = this.semantic;
            ExtensibleProperty.readString(fields, "semantic", _semantic);
            this.semantic = _semantic[0];
            _type[0] = this.type;
            ExtensibleProperty.readInt(fields, "type", _type);
            this.type = _type[0];
            _value[0] = this.value;
            // the value is taken as found, even when the key is missing
            Object[] foundValue = new Object[1];
            AsposeUtils.tryGetValue(fields, "value", foundValue);
            _value[0] = foundValue[0];
            this.value = _value[0];
            loadName(fields);
        }
    }

    /**
     * {TechniqueStates} defines all states involved in a draw call.
     */
    static class TechniqueStates extends GltfExtension {
        /**
         * functions is written before enable, through writeOptional since it may be null; enable
         * is a list the constructor creates, and it goes through writeList.
         */
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeOptional(writer, "functions", this.functions);
            writeList(writer, "enable", this.enable);
            writeExtensions(writer);
            writer.endObject();
        }

        /**
         * Integer state ids from the enable key; the constructor creates the list empty and
         * loadFields refills it in place.
         */
        private ArrayList<Integer> enable;
        /**
         * Assigned only by loadFields, through the state-functions factory, and null before that.
         */
        private GltfTechnique.TechniqueStates.StateFunctions functions;

        /**
         * Get the states appear in the "enable" list.
         */
        public final ArrayList<Integer> getEnable() {
            // Returns the live list, so callers add enabled states to it directly, and writeTo
            // emits whatever it holds.
            return this.enable;
        }

        /**
         * Create a state set with an empty "enable" list.
         */
        TechniqueStates(){
                this.enable = new ArrayList<Integer>();
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields) {
            GltfTechnique.TechniqueStates.StateFunctions[] _functions = new GltfTechnique.TechniqueStates.StateFunctions[1];
            super.loadFields(fields);
            Object[] foundEnable = new Object[1];
            // The list is replaced only when the key is present; with enable absent it keeps its
            // current entries.
            if (AsposeUtils.tryGetValue(fields, "enable", foundEnable)) {
                Object[] items = foundEnable[0] instanceof Object[] ? (Object[]) foundEnable[0]
                        : foundEnable[0] instanceof List ? ((List) foundEnable[0]).toArray() : null;
                // Cleared first so that loaded items replace, rather than extend, any entries
                // already there.
                this.enable.clear();
                for (int i = 0; i < items.length; i++) {
                    // A null item is stored as 0. Any other item is converted with toNumber and
                    // then intValue, so a value of 3.0 becomes 3.
                    if (items[i] == null) {
                        this.enable.add(0);
                    } else {
                        this.enable.add(AsposeUtils.toNumber(items[i]).intValue());
                    }
                }
            }
            // functions is read after enable, through the state-functions factory, seeded with its
            // current value.
            _functions[0] = this.functions;
            ExtensibleProperty.readObject(GltfFactories.stateFunctions, fields, "functions", _functions);
            this.functions = _functions[0];
            loadName(fields);
        }

        /**
         * This class describes functions to configure the context.
         */
        static class StateFunctions extends GltfExtension {
            /**
             * Keys that have a writeVec2, writeVec4 or writeScalarInt helper use it. depthMask,
             * colorMask, blendFuncSeparate, blendEquationSeparate and lineWidth are written inline
             * as the key followed by an array of fixed length 1, 4, 4, 2 and 1. Each inline block
             * is skipped when its field is null.
             */
            @Override
            public final void writeTo(JsonWriter writer) throws IOException {
                writer.beginObject();
                writeVec2(writer, "depthRange", this.depthRange);
                if (this.depthMask != null) {
                    writer.writeString("depthMask");
                    writer.beginArray(1);
                    writer.write(this.depthMask.getValue());
                    writer.endArray();
                }
                writeScalarInt(writer, "depthFunc", this.depthFunc);
                writeScalarInt(writer, "frontFace", this.frontFace);
                if (this.colorMask != null) {
                    writer.writeString("colorMask");
                    writer.beginArray(4);
                    writer.write(this.colorMask.getFirst());
                    writer.write(this.colorMask.getSecond());
                    writer.write(this.colorMask.getThird());
                    writer.write(this.colorMask.getFourth());
                    writer.endArray();
                }
                if (this.blendFuncSeparate != null) {
                    writer.writeString("blendFuncSeparate");
                    writer.beginArray(4);
                    writer.write(this.blendFuncSeparate.getFirst());
                    writer.write(this.blendFuncSeparate.getSecond());
                    writer.write(this.blendFuncSeparate.getThird());
                    writer.write(this.blendFuncSeparate.getFourth());
                    writer.endArray();
                }
                if (this.blendEquationSeparate != null) {
                    writer.writeString("blendEquationSeparate");
                    writer.beginArray(2);
                    writer.write(this.blendEquationSeparate.getFirst());
                    writer.write(this.blendEquationSeparate.getSecond());
                    writer.endArray();
                }
                writeVec2(writer, "polygonOffset", this.polygonOffset);
                writeScalarInt(writer, "cullFace", this.cullFace);
                writeVec4(writer, "scissor", this.scissor);
                writeVec4(writer, "blendColor", this.blendColor);
                if (this.lineWidth != null) {
                    writer.writeString("lineWidth");
                    writer.beginArray(1);
                    writer.write(this.lineWidth.getValue());
                    writer.endArray();
                }
                writeExtensions(writer);
                writer.endObject();
            }

            /**
             * Each state is a tuple of fixed size that gets a default in the constructor;
             * loadFields overwrites only the ones it finds in a usable shape.
             */
            private Tuple4<Double, Double, Double, Double> blendColor;
            private Tuple2<Integer, Integer> blendEquationSeparate;
            private Tuple4<Integer, Integer, Integer, Integer> blendFuncSeparate;
            private Tuple4<Boolean, Boolean, Boolean, Boolean> colorMask;
            private Tuple1<Integer> cullFace;
            private Tuple1<Integer> depthFunc;
            private Tuple1<Boolean> depthMask;
            private Tuple2<Double, Double> depthRange;
            private Tuple1<Integer> frontFace;
            private Tuple1<Double> lineWidth;
            private Tuple2<Double, Double> polygonOffset;
            private Tuple4<Double, Double, Double, Double> scissor;

            /**
             * Every field gets a non-null default here, so a fresh instance writes each inline
             * block in writeTo, and the inline reads in loadFields keep these values when a key is
             * missing or malformed. For example, blendFuncSeparate starts as (1, 0, 1, 0) and is
             * written as a four-element array.
             */
            StateFunctions(){
                this.blendColor = Tuple4.quad(0.0, 0.0, 0.0, 0.0);
                this.blendEquationSeparate = Tuple2.pair(32774, 32774);
                this.blendFuncSeparate = Tuple4.quad(1, 0, 1, 0);
                this.colorMask = Tuple4.quad(true, true, true, true);
                this.cullFace = Tuple1.single(1029);
                this.depthFunc = Tuple1.single(513);
                this.depthMask = Tuple1.single(true);
                this.depthRange = Tuple2.pair(0.0, 1.0);
                this.frontFace = Tuple1.single(2305);
                this.lineWidth = Tuple1.single(1.0);
                this.polygonOffset = Tuple2.pair(0.0, 0.0);
                this.scissor = Tuple4.quad(0.0, 0.0, 0.0, 0.0);
            }

            /**
             * Raw Tuple arrays serve as out parameters because Java cannot create arrays of the
             * generic tuple types; each is seeded with its current field. blendColor, cullFace,
             * depthFunc, depthRange, frontFace, polygonOffset and scissor go through
             * ExtensibleProperty helpers, and the rest are parsed inline.
             */
            @Override
            public final void loadFields(HashMap<String, Object> fields) {
                Tuple4[] _blendColor = new Tuple4[1];
                Tuple2[] _blendEquationSeparate = new Tuple2[1];
                Tuple4[] _blendFuncSeparate = new Tuple4[1];
                Tuple4[] _colorMask = new Tuple4[1];
                Tuple1[] _cullFace = new Tuple1[1];
                Tuple1[] _depthFunc = new Tuple1[1];
                Tuple1[] _depthMask = new Tuple1[1];
                Tuple2[] _depthRange = new Tuple2[1];
                Tuple1[] _frontFace = new Tuple1[1];
                Tuple1[] _lineWidth = new Tuple1[1];
                Tuple2[] _polygonOffset = new Tuple2[1];
                Tuple4[] _scissor = new Tuple4[1];
                super.loadFields(fields);
                _blendColor[0] = this.blendColor;
                ExtensibleProperty.readQuad(fields, "blendColor", _blendColor);
                this.blendColor = _blendColor[0];

                // the inline reads accept the values as a List or an Object[] of the expected length
                _blendEquationSeparate[0] = this.blendEquationSeparate;
                Object[] foundEquation = new Object[1];
                Object equationValue;
                List equationList;
                // Each of the two items is converted by toNumber and intValue, so [3.0, 5.0]
                // becomes the pair (3, 5). A three-item list or a missing key leaves the current
                // pair.
                if (AsposeUtils.tryGetValue(fields, "blendEquationSeparate", foundEquation)
                        && ((equationList = (equationValue = foundEquation[0]) instanceof List ? (List) equationValue
                        : equationValue instanceof Object[] ? Arrays.asList((Object[]) equationValue) : null) != null
                        && equationList.size() == 2)) {
                    int item1 = AsposeUtils.toNumber(equationList.get(0)).intValue();
                    int item2 = AsposeUtils.toNumber(equationList.get(1)).intValue();
                    _blendEquationSeparate[0] = Tuple2.pair(item1, item2);
                }
                this.blendEquationSeparate = _blendEquationSeparate[0];

                _blendFuncSeparate[0] = this.blendFuncSeparate;
                Object[] foundFunc = new Object[1];
                Object funcValue;
                List funcList;
                // The four items map to the tuple in list order, so [1, 0, 1, 0] gives (1, 0, 1,
                // 0); any other count keeps the current tuple.
                if (AsposeUtils.tryGetValue(fields, "blendFuncSeparate", foundFunc)
                        && (funcList = (funcValue = foundFunc[0]) instanceof List ? (List) funcValue
                        : funcValue instanceof Object[] ? Arrays.asList((Object[]) funcValue) : null) != null
                        && funcList.size() == 4) {
                    int item1 = AsposeUtils.toNumber(funcList.get(0)).intValue();
                    int item2 = AsposeUtils.toNumber(funcList.get(1)).intValue();
                    int item3 = AsposeUtils.toNumber(funcList.get(2)).intValue();
                    int item4 = AsposeUtils.toNumber(funcList.get(3)).intValue();
                    _blendFuncSeparate[0] = Tuple4.quad(item1, item2, item3, item4);
                }
                this.blendFuncSeparate = _blendFuncSeparate[0];

                _colorMask[0] = this.colorMask;
                Object[] foundMask = new Object[1];
                Object maskValue;
                List maskList;
                // Each of the four items goes through toBoolean and lands in the tuple in list
                // order, the same order in which writeTo writes them back with getFirst through
                // getFourth.
                if (AsposeUtils.tryGetValue(fields, "colorMask", foundMask)
                        && (maskList = (maskValue = foundMask[0]) instanceof List ? (List) maskValue
                        : maskValue instanceof Object[] ? Arrays.asList((Object[]) maskValue) : null) != null
                        && maskList.size() == 4) {
                    boolean red = AsposeUtils.toBoolean(maskList.get(0));
                    boolean green = AsposeUtils.toBoolean(maskList.get(1));
                    boolean blue = AsposeUtils.toBoolean(maskList.get(2));
                    boolean alpha = AsposeUtils.toBoolean(maskList.get(3));
                    _colorMask[0] = Tuple4.quad(red, green, blue, alpha);
                }
                this.colorMask = _colorMask[0];

                _cullFace[0] = this.cullFace;
                ExtensibleProperty.readScalarInt(fields, "cullFace", _cullFace);
                this.cullFace = _cullFace[0];
                _depthFunc[0] = this.depthFunc;
                ExtensibleProperty.readScalarInt(fields, "depthFunc", _depthFunc);
                this.depthFunc = _depthFunc[0];

                _depthMask[0] = this.depthMask;
                Object[] foundDepthMask = new Object[1];
                Object depthMaskValue;
                List depthMaskList;
                // Requires a one-item array, as writeTo produces, so a bare boolean is neither a
                // List nor an Object[] and leaves the current mask.
                if (AsposeUtils.tryGetValue(fields, "depthMask", foundDepthMask)
                        && (depthMaskList = (depthMaskValue = foundDepthMask[0]) instanceof List ? (List) depthMaskValue
                        : depthMaskValue instanceof Object[] ? Arrays.asList((Object[]) depthMaskValue) : null) != null
                        && depthMaskList.size() == 1) {
                    _depthMask[0] = Tuple1.single(AsposeUtils.toBoolean(depthMaskList.get(0)));
                }
                this.depthMask = _depthMask[0];

                _depthRange[0] = this.depthRange;
                ExtensibleProperty.readVec2(fields, "depthRange", _depthRange);
                this.depthRange = _depthRange[0];
                _frontFace[0] = this.frontFace;
                ExtensibleProperty.readScalarInt(fields, "frontFace", _frontFace);
                this.frontFace = _frontFace[0];

                _lineWidth[0] = this.lineWidth;
                Object[] foundLineWidth = new Object[1];
                Object lineWidthValue;
                List lineWidthList;
                // Also needs a one-item array; the item is taken as a double through toNumber, so
                // [2] gives 2.0.
                if (AsposeUtils.tryGetValue(fields, "lineWidth", foundLineWidth)
                        && (lineWidthList = (lineWidthValue = foundLineWidth[0]) instanceof List ? (List) lineWidthValue
                        : lineWidthValue instanceof Object[] ? Arrays.asList((Object[]) lineWidthValue) : null) != null
                        && lineWidthList.size() == 1) {
                    _lineWidth[0] = Tuple1.single(AsposeUtils.toNumber(lineWidthList.get(0)).doubleValue());
                }
                this.lineWidth = _lineWidth[0];

                _polygonOffset[0] = this.polygonOffset;
                ExtensibleProperty.readVec2(fields, "polygonOffset", _polygonOffset);
                this.polygonOffset = _polygonOffset[0];
                _scissor[0] = this.scissor;
                ExtensibleProperty.readQuad(fields, "scissor", _scissor);
                this.scissor = _scissor[0];
                loadName(fields);
            }
        }
    }
}
