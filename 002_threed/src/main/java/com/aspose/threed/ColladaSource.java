/*
 * Reads a COLLADA source element: its id and name, the data array it holds, and the accessor that
 * says how values group into elements. The apply methods then turn that array into output, first
 * dropping the values of unnamed accessor params, then stepping through the rest by the accessor
 * stride. read must run before any apply method, since they all use the accessor it creates. An
 * apply method returns without output when the stored array is not a type it accepts.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

class ColladaSource extends ColladaElement {
    /**
     * Holds the last array child read: boolean[], double[], int[] or String[], depending on the
     * element, so a later array replaces an earlier one.
     */
    Object values;
    /**
     * Filled from the accessor element: depth is its stride, children its params, index the count
     * of params with a name, and enabled whether every param is named.
     */
    private ChannelData accessor;

    public ColladaSource() {}

    @Override
    public final void read(ColladaReader reader, StreamXmlReader xmlReader) throws XMLStreamException {
        // single-element holders that receive the arrays read by the xml reader
        boolean[][] bv = new boolean[1][];
        double[][] fv = new double[1][];
        String[][] strv = new String[1][];
        int[][] iv = new int[1][];
        String[][] nv = new String[1][], srv = new String[1][], sv = new String[1][];
        id = xmlReader.getAttribute("id");
        name = xmlReader.getAttribute("name");
        xmlReader.advance();

        while (xmlReader.consumeEvent()) {
            if ("bool_array".equals((xmlReader.getName()))) {
                values = bv[0] = (ValueHelpers.parseBooleans((xmlReader.readText())));
            } else if ("float_array".equals((xmlReader.getName()))) {
                xmlReader.readDoubleArray(fv);
                values = fv[0];
            } else if ("IDREF_array".equals((xmlReader.getName()))) {
                xmlReader.readStringArray(strv);
                values = strv[0];
            } else if ("int_array".equals((xmlReader.getName()))) {
                xmlReader.readIntArray(iv);
                values = iv[0];
            } else if ("Name_array".equals((xmlReader.getName()))) {
                xmlReader.readStringArray(nv);
                values = nv[0];
            } else if ("SIDREF_array".equals((xmlReader.getName()))) {
                xmlReader.readStringArray(srv);
                values = srv[0];
            } else if ("token_array".equals((xmlReader.getName()))) {
                xmlReader.readStringArray(sv);
                values = sv[0];
            } else if ("technique_common".equals((xmlReader.getName()))) {
                xmlReader.advance();
                while (xmlReader.consumeEvent()) {
                    if ("accessor".equals((xmlReader.getName()))) {
                        accessor = new ChannelData();
                        int count = ValueHelpers.parseInt(xmlReader.getAttribute("count"), 0);
                        int offset = ValueHelpers.parseInt(xmlReader.getAttribute("offset"), 0);
                        String source = ColladaReader.stripHash(xmlReader.getAttribute("source"));
                        // A missing stride means one value per element.
                        int stride = ValueHelpers.parseInt(xmlReader.getAttribute("stride"), 1);
                        accessor.depth = stride;
                        xmlReader.advance();
                        while (xmlReader.consumeEvent()) {
                            if ("param".equals((xmlReader.getName()))) {
                                String typeName = xmlReader.getAttribute("type");
                                ParamType type;
                                // Only the param name is kept; an empty or missing name marks a
                                // slot whose values the apply methods drop.
                                TypedParam n = new TypedParam();
                                n.value = xmlReader.getAttribute("name");
                                if ("int".equals((typeName))) type = ParamType.INT;
                                else if ("float".equals((typeName))) type = ParamType.FLOAT;
                                else if ("Name".equals((typeName))) type = ParamType.NAME;
                                else if ("bool".equals((typeName))) type = ParamType.BOOL;
                                else if ("IDREF".equals((typeName))) type = ParamType.ID_REF;
                                else if ("SIDREF".equals((typeName))) type = ParamType.SID_REF;

                                accessor.children.add(n);
                                if (n.value != null && n.value.length() != 0) accessor.index++;
                            }
                            // Recomputed after each child, so once the loop ends it is true only
                            // when every param read had a name.
                            accessor.enabled = (accessor.index == accessor.children.size());
                            xmlReader.skipElement();
                        }
                    }
                    xmlReader.skipElement();
                }
            }
            xmlReader.skipElement();
        }
    }

    /**
     * Stores the filtered values as one flat array; exactly one named param is required, otherwise
     * a ClassCastException reports the source id and the count found.
     */
    public final void applyDoubleValues(WeightList outputValues) {
        if ((!(values instanceof double[])) && (!(values instanceof Double[])))
            return;
        double[] val = (values instanceof Double[]) ? ArrayConverter.toPrimitive((Double[]) values) : (double[]) values;
        val = filterNamedParams(val);
        if (accessor.index == 1) {
            outputValues.setArray(val);
        } else {
            throw new ClassCastException(String.format("Accessory for source %s has %d bounded parameters but 1 required", id, accessor.index));
        }
    }

    public final void applyPoints(CurveData outputValues, boolean isVisible) {
        // Accepts float[], Float[] or double[]; double values are narrowed to float.
        if ((!(values instanceof float[])) && (!(values instanceof Float[])) && (!(values instanceof double[])))
            return;
        float[] val = (values instanceof double[]) ? ValueHelpers.toFloatArray((double[]) values) : (values instanceof Float[]) ? ArrayConverter.toPrimitive((Float[]) values) : (float[]) values;
        // When every param is named the values are used as read; otherwise the same slot filtering
        // as filterNamedParams is done here on floats.
        if (accessor.enabled) {
        } else {
            int stride = accessor.children.size();
            float[] nv = new float[val.length / stride * accessor.index];
            int vi = 0;
            int ni = 0;
            boolean[] enabled = new boolean[stride];
            for (int i = 0; i < stride; i++) {
                enabled[i] = accessor.children.get(i).value != null && accessor.children.get(i).value.length() != 0;
            }
            for (int i = 0; i < val.length && vi < nv.length; i++) {
                if (enabled[ni]) {
                    nv[vi++] = val[i];
                }
                if ((++ni) >= stride)
                    ni = 0;
            }
            val = nv;
        }
        float[] vertices = val;
        // The step between elements is the accessor stride minus the unnamed params. Example:
        // stride 3 with params X, Y and one unnamed gives 2 kept values per element and a step of
        // 3 - (3 - 2) = 2, so elements start at 0, 2, 4.
        int stride = (this.accessor.depth - (this.accessor.children.size() - this.accessor.index));
        // The element count comes from the named param count; 12 filtered values with 3 named
        // params give 4 elements.
        int vertexCount = vertices.length / this.accessor.index;
        // Only 2, 3 or 4 named params are accepted; each element passes that many consecutive
        // values to the output.
        if (this.accessor.index == 2) {
            int index = 0;
            for (int i = 0; i < vertexCount; i++) {
                outputValues.addFloats2(vertices[index], vertices[index + 1]);
                index += stride;
            }
        } else if (this.accessor.index == 3) {
            int index = 0;
            for (int i = 0; i < vertexCount; i++) {
                outputValues.addFloats3(vertices[index], vertices[index + 1], vertices[index + 2]);
                index += stride;
            }
        } else if (this.accessor.index == 4) {
            int index = 0;
            for (int i = 0; i < vertexCount; i++) {
                outputValues.addFloats4(vertices[index], vertices[index + 1], vertices[index + 2], vertices[index + 3]);
                index += stride;
            }
        } else {
            throw new ClassCastException(String.format("Accessory for source %s has %d bounded parameters but 3 or 4 required", id, this.accessor.index));
        }
    }

    /**
     * Uses the same filtering and stepping as applyPoints, but builds Vector4 values from doubles
     * and hands the whole array to setFromVectors in one call.
     */
    public final void applyVectors(PointCollector outputValues, boolean isVisible) {
        if ((!(values instanceof double[])) && (!(values instanceof Double[])))
            return;
        double[] val = (values instanceof Double[]) ? ArrayConverter.toPrimitive((Double[]) values) : (double[]) values;
        val = filterNamedParams(val);
        Vector4[] vertices;
        int stride = accessor.depth - (accessor.children.size() - accessor.index);
        if (accessor.index == 2) {

            // With two named params, z and w are set to 0; the element count is the filtered
            // length divided by the named param count, so 6 values give 3 elements.
            vertices = ArrayFactory.vector4Factory.newArray(val.length / 2);
            int index = 0;
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = new Vector4(val[index], val[index + 1], 0, 0);
                index += stride;
            }
        } else if (accessor.index == 3) {

            vertices = ArrayFactory.vector4Factory.newArray(val.length / 3);
            int index = 0;
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = new Vector4(val[index], val[index + 1], val[index + 2]);
                index += stride;
            }
        } else if (accessor.index == 4) {

            vertices = ArrayFactory.vector4Factory.newArray(val.length / 4);
            int index = 0;
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = new Vector4(val[index], val[index + 1], val[index + 2], val[index + 3]);
                index += stride;
            }
        } else {
            throw new ClassCastException(String.format("Accessory for source %s has %d bounded parameters but 3 or 4 required", id, accessor.index));
        }
        outputValues.setFromVectors(vertices);
    }

    // keeps only the values of params that have a name
    private double[] filterNamedParams(double[] val) {
        // When every param is named, the input array itself is returned.
        if (accessor.enabled) return val;
        // Walks the values slot by slot, cycling ni through the params, and copies only the values
        // in named slots. Example: params A, unnamed, B with values a..f give a length of 6 / 3 *
        // 2 = 4 and the result a, c, d, f.
        int stride = accessor.children.size();
        double[] nv = new double[val.length / stride * accessor.index];
        int vi = 0;
        int ni = 0;
        boolean[] enabled = new boolean[stride];
        for (int i = 0; i < stride; i++) {
            enabled[i] = accessor.children.get(i).value != null && accessor.children.get(i).value.length() != 0;
        }
        // The loop also stops once the output is full, so values past the last whole element are
        // dropped.
        for (int i = 0; i < val.length && vi < nv.length; i++) {
            if (enabled[ni]) {
                nv[vi++] = val[i];
            }
            if ((++ni) >= stride)
                ni = 0;
        }

        return nv;
    }
}
