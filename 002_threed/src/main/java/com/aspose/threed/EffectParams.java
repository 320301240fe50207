/*
 * Parses an instance_effect element. It stores the url with the leading hash removed, then gathers
 * each setparam child into a map from its ref attribute to a value parsed from that child's typed
 * element.
 */
package com.aspose.threed;

import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

/**
 * Represents instance of effect
 */
final class EffectParams extends Instance {
    private HashMap<String, Object> params;

    public EffectParams() {
        this.params = new HashMap<String, Object>();
    }

    @Override
    public final void parse(StreamXmlReader xml) throws XMLStreamException {
        this.url = ColladaReader.stripHash(xml.getAttribute("url"));
        xml.enterElement();
        while (xml.hasNextChild()) {
            if ("setparam".equals(xml.currentName())) {
                String key = xml.getAttribute("ref");
                Object value = null;
                xml.enterElement();
                // Only type names known to ShaderTypes.DEFAULT are read; an unknown or unmatched
                // type still stores the ref, with a null value.
                if (ShaderTypes.DEFAULT.isKnownType(xml.currentName())) {
                    String dataType = xml.currentName();
                    String data = xml.readText();
                    xml.skipElement();

                    // Example: <setparam ref="k"><float3>1 2 3</float3></setparam> maps "k" to the
                    // vector from ValueHelpers.parseVector3.
                    if ("int".equals(dataType)) {
                        value = ValueHelpers.parseInt(data, 0);
                    } else if ("float".equals(dataType)) {
                        value = ValueHelpers.parseDouble(data);
                    } else if ("float2".equals(dataType)) {
                        value = ValueHelpers.parseVector2(data);
                    } else if ("float3".equals(dataType)) {
                        value = ValueHelpers.parseVector3(data);
                    } else if ("float4".equals(dataType)) {
                        value = ValueHelpers.parseVector4(data);
                    } else if ("bool".equals(dataType)) {
                        // Only the exact text "true" gives true; "1", "TRUE" or padded text give
                        // false.
                        value = "true".equals(data);
                    }
                } else {
                    xml.skipElement();
                }
                // skipElement stops on the end of setparam: taking that end here lets the loop go on
                // to the next child of instance_effect.
                while (xml.hasNextChild()) xml.nextElement();
                // A repeated ref replaces the earlier value in the map.
                this.params.put(key, value);
            }
            xml.nextElement();
        }
    }
}
