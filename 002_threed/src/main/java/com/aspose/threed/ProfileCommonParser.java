/*
 * Reads an effect element and builds its material. All profile_COMMON children feed one shared
 * ShadingMaterialBuilder: each newparam becomes a ParamBinding added to the builder's list and sid
 * map. Each constant, phong, lambert or blinn technique is parsed and installed as the builder's
 * technique, so a later one replaces an earlier one. createMaterial must follow read; when no
 * profile_COMMON was read, it falls back to a default LambertMaterial.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * Parse common profile
 * Each common profile creates (in theory) one material but actually only one technique can be converted to
 * material
 */
class ProfileCommonParser extends ColladaElement {
    private MaterialBase profile;

    /// <summary>
    /// Parse profile_COMMON
    /// </summary>
    @Override
    public final void read(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException, IOException {
        this.id = xml.getAttribute("id");
        this.name = xml.getAttribute("name");
        xml.enterElement();
        while (xml.hasNextChild()) {
            if ("profile_COMMON".equals(xml.currentName())) {
                // Created once, so several profile_COMMON blocks add to the same bindings and
                // technique slot.
                if (this.profile == null) {
                    this.profile = new ShadingMaterialBuilder(this.document);
                }
                xml.enterElement();
                while (xml.hasNextChild()) {
                    final String elementName = xml.currentName();
                    if ("technique".equals(elementName)) {
                        xml.enterElement();
                        while (xml.hasNextChild()) {
                            final String techniqueName = xml.currentName();
                            if ("constant".equals(techniqueName) || "phong".equals(techniqueName) || "lambert".equals(techniqueName) ||
                                    "blinn".equals(techniqueName)) {
                                // Each recognised technique overwrites the builder's technique, so
                                // only the last one is converted to a material.
                                Technique technique = new Technique(xml.currentName(), this.profile);
                                technique.parse(xml);
                                ((ShadingMaterialBuilder)this.profile).technique = technique;
                            }else if ("extra".equals(techniqueName)) {
                            }
                            xml.nextElement();
                        }
                    } else if ("newparam".equals(elementName)) {
                        ParamBinding binding = parseNewParam(xml);
                        this.profile.entries.add(binding);
                        if (binding.sid != null) {
                            this.profile.entryMap.put(binding.sid, binding);
                        }
                    }
                    // Advances past every child, handled or not, so unknown elements are skipped.
                    xml.nextElement();
                }
            }
            xml.nextElement();
        }
    }

    /// <summary>
    /// Create new param
    /// </summary>
    private ParamBinding parseNewParam(StreamXmlReader reader) throws XMLStreamException, IOException {
        ParamBinding binding = new ParamBinding();
        // The sid may be absent; the caller then adds the binding to the list but not to the sid
        // map.
        binding.sid = reader.getAttribute("sid");
        reader.enterElement();
        while (reader.hasNextChild()) {
            final String elementName = reader.currentName();
            if ("annotate".equals(elementName)) {
            }else if ("modifier".equals(elementName)) {
                String modifier = reader.readText();

            }else if ("semantic".equals(elementName)) {
                String semantic = reader.readText();

            }else if ("float".equals(elementName)) {
                {
                    double[] D = new double[1];
                    // Stored as a boxed Double, which ShadingMaterialBuilder needs for its
                    // instanceof Double checks on shininess and reflectivity.
                    D[0] = ValueHelpers.parseDouble(reader.readText());
                    binding.value = D[0];
                }
            }else if ("float2".equals(elementName)) {
                Vector2 vec = new Vector2();
                vec.copyFrom(ValueHelpers.parseVector2(reader.readText()));
                binding.value = Struct.byVal(vec);
            }else if ("float3".equals(elementName)) {
                Vector3 vec = new Vector3();
                reader.readVector3(vec);
                binding.value = Struct.byVal(vec);
            }else if ("float4".equals(elementName)) {
                Vector4 vec = new Vector4();
                reader.readVector4(vec);
                binding.value = Struct.byVal(vec);
            }else if ("sampler2D".equals(elementName)) {
                SamplerState param = new SamplerState();
                SamplerType type = SamplerType.SAMPLER2D;
                // The sampler's source names another newparam sid; ShadingMaterialBuilder resolves
                // it with findByName when it builds a texture.
                param.parse(reader);
                binding.value = param;
            }else if ("surface".equals(elementName)) {
                reader.enterElement();
                while (reader.hasNextChild()) {
                    if ("init_from".equals(reader.currentName())) {
                        String imageId = reader.readText();
                        // An init_from id that resolves to no image is kept as the raw string, and
                        // ShadingMaterialBuilder tries it again through the reader.
                        ImageRef image = this.document.resolve(ColladaTypes.imageReferenceFactory, imageId);
                        if (image == null) {
                            binding.value = imageId;
                        } else {
                            binding.value = image;
                        }
                    }
                    reader.nextElement();
                }
            }
            reader.nextElement();
        }
        return binding;
    }

    /// <summary>
    /// Create a material based on common profile
    /// </summary>
    final Material createMaterial(ColladaReader reader, EffectParams parentEffect) throws IOException, XMLStreamException {
        // With no profile_COMMON read, a plain Lambert material is returned rather than null.
        if (this.profile == null) {
            return new LambertMaterial();
        } else {
            return this.profile.createMaterial(reader, parentEffect);
        }
    }
}
