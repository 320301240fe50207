/*
 * Parses the shading elements of a COLLADA technique into a map keyed by element name, such as
 * "diffuse" or "shininess". Each value ends up as a Vector4 colour, a Double, a ParamBinding from
 * a param reference, or a ParamRef for a texture. Param and texture names are looked up through
 * the MaterialBase given at construction, and elements not listed in parse are skipped.
 */
package com.aspose.threed;

import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

final class Technique extends SidValueHolder {
    public Technique(String profile, MaterialBase materialBase) {
        this.values = new HashMap<String, Object>();
        this.profile = profile;
        this.materialBase = materialBase;
    }

    String profile;
    /**
     * A later child for the same element overwrites the earlier entry.
     */
    HashMap<String, Object> values;
    private MaterialBase materialBase;

    public final void parse(StreamXmlReader xml) throws XMLStreamException {
        xml.advance();
        while (xml.hasNext()) {
            String name = xml.getName();
            if ("emission".equals(name)) {
                this.readColor(xml);
            } else if ("ambient".equals(name)) {
                this.readColor(xml);
            } else if ("diffuse".equals(name)) {
                this.readColor(xml);
            } else if ("specular".equals(name)) {
                this.readColor(xml);
            } else if ("shininess".equals(name)) {
                this.readFloatParam(xml);
            } else if ("reflective".equals(name)) {
                this.readColor(xml);
            } else if ("reflectivity".equals(name)) {
                this.readFloatParam(xml);
            } else if ("transparent".equals(name)) {
                this.readColor(xml);
                String opaque = xml.getAttribute("opaque");
                if (opaque != null) {
                    opaque.length();
                }
            } else if ("transparency".equals(name)) {
                this.readFloatParam(xml);
            } else if ("index_of_refraction".equals(name)) {
                this.readFloatParam(xml);
            }
            xml.next();
        }
    }

    private void readColor(StreamXmlReader xml) throws XMLStreamException {
        // The element name is captured before advance moves into the children, because it becomes
        // the map key.
        String param = xml.getName();
        xml.advance();
        while (xml.hasNext()) {
            String name = xml.getName();
            if ("float3".equals(name)) {
                String text = xml.readText();
                // A float3 colour gets alpha 1, so "0.5 0.5 0.5" is stored as (0.5, 0.5, 0.5, 1);
                // float4 and color text is stored as read.
                Vector3 value = ValueHelpers.parseVector3(text);
                this.values.put(param, new Vector4(value, 1));
            } else if ("float4".equals(name) || "color".equals(name)) {
                String text = xml.readText();
                Vector4 value = ValueHelpers.parseVector4(text);
                this.values.put(param, value);
            } else if ("param".equals(name)) {
                this.readParamRef(xml, param);
            } else if ("texture".equals(name)) {
                this.readTexture(xml, param);
            }
            xml.next();
        }
    }

    private void readTexture(StreamXmlReader xml, String param) {
        String texture = xml.getAttribute("texture");
        String texcoord = xml.getAttribute("texcoord");
        ParamBinding binding = this.materialBase.findByName(texture);
        // The ParamRef is stored even when no binding matched the texture name, leaving its
        // binding null.
        this.values.put(param, new ParamRef(binding, texcoord));
    }

    private void readParamRef(StreamXmlReader xml, String param) {
        String ref = xml.getAttribute("ref");
        ParamBinding binding;
        binding = this.materialBase.findByName(ref);
        // An unmatched ref name stores nothing, so any earlier value for this element remains.
        if (binding != null) {
            this.values.put(param, binding);
        }
    }

    private void readFloatParam(StreamXmlReader xml) throws XMLStreamException {
        // Same walk as readColor, but a plain float is the literal form.
        String param = xml.getName();
        xml.advance();
        while (xml.hasNext()) {
            String name = xml.getName();
            if ("float".equals(name)) {
                String text = xml.readText();
                double value = ValueHelpers.parseDouble(text);
                // The double is boxed into the Object-valued map as a Double.
                this.values.put(param, value);
            } else if ("param".equals(name)) {
                this.readParamRef(xml, param);
            } else if ("texture".equals(name)) {
                this.readTexture(xml, param);
            }
            xml.next();
        }
    }
}
