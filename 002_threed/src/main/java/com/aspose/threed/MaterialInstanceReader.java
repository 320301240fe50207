/*
 * Reads a material instance. The url comes from the url attribute via
 * StlImporter.Guards.extractId, and each setparam child stores a typed value under its ref
 * attribute in params.
 */
package com.aspose.threed;

import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

final class MaterialInstanceReader extends ColladaInstance {
    private HashMap<String, Object> params;

    public MaterialInstanceReader()  {
        this.params = new HashMap<String, Object>();
    }

    @Override
    public final void readInstance(XmlElementReader xmlReader) throws XMLStreamException {
        this.url = StlImporter.Guards.extractId(xmlReader.getAttribute("url"));
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            if ("setparam".equals(xmlReader.getName())) {
                String ref = xmlReader.getAttribute("ref");
                xmlReader.beginChildren();
                Object value;
                // Only the first child of setparam is examined. A type that ShaderTypeSet.shared
                // does not know stores null under the ref.
                if (!ShaderTypeSet.shared.isKnownType(xmlReader.getName())) {
                    xmlReader.skip();
                    value = null;
                } else {
                    String type = xmlReader.getName();
                    String text = xmlReader.readText();
                    xmlReader.skip();
                    // Text is parsed according to its type. For example, "<int>x</int>" yields the
                    // default 0 and "<float3>1 2 3</float3>" yields a vector. A bool is true only
                    // for the exact text "true", so "1" or "TRUE" give false.
                    if ("int".equals(type)) value = ValueUtils.parseIntOrDefault(text, 0);
                    else if ("float".equals(type)) value = ValueUtils.parseDouble(text);
                    else if ("float2".equals(type)) value = ValueUtils.parseVector2(text);
                    else if ("float3".equals(type)) value = ValueUtils.parseVector3(text);
                    else if ("float4".equals(type)) value = ValueUtils.parseVector4(text);
                    else if ("bool".equals(type)) value = "true".equals(text);
                    else value = null; // Cannot recognize the type, just set to null
                }
                // A repeated ref overwrites the earlier value.
                this.params.put(ref, value);
            }
            xmlReader.nextElement();
        }
    }
}
