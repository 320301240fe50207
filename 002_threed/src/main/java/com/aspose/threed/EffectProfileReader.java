/*
 * Reads an effect element's profile_COMMON into a single EffectMaterialReader, shared by every
 * such profile, and later uses it to create materials. The technique children constant, phong,
 * lambert and blinn become ProfileParams stored on the profile. Each newparam becomes a
 * ColladaParam added to the profile's list and, when it has a sid, to its map. createMaterial
 * falls back to a plain LambertMaterial if no profile was read.
 */
package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

class EffectProfileReader extends ElementReader {
    /**
     * Created lazily on the first profile_COMMON and reused for later ones.
     */
    private ShaderProfile profile;
    public EffectProfileReader()  {
    }

    @Override
    public final void readElement(ColladaSceneReader reader, XmlElementReader xmlReader) throws XMLStreamException, IOException {
        this.id = xmlReader.getAttribute("id");
        this.name = xmlReader.getAttribute("name");
        xmlReader.beginChildren();
        while (xmlReader.hasElement()) {
            if ("profile_COMMON".equals(xmlReader.getName())) {
                // Creating the profile here guarantees it is non-null when the newparam entries
                // below add to it.
                if (this.profile == null) {
                    this.profile = new EffectMaterialReader(this.context);
                }

                xmlReader.beginChildren();
                while (xmlReader.hasElement()) {
                    String e = xmlReader.getName();
                    if ("technique".equals(e)) {
                        xmlReader.beginChildren();
                        while (xmlReader.hasElement()) {
                            String p = xmlReader.getName();
                            // Each matching shading model replaces the params set by an earlier
                            // one, so the last one read wins.
                            if ("constant".equals(p) || "phong".equals(p) || "lambert".equals(p) || "blinn".equals(p)) {
                                ProfileParams profileParams = new ProfileParams(xmlReader.getName(), this.profile);
                                profileParams.parse(xmlReader);
                                ((EffectMaterialReader)this.profile).params = profileParams;
                            }
                            xmlReader.nextElement();
                        }
                    } else if ("newparam".equals(e)) {
                        ShaderProfile profile = this.profile;
                        ColladaParam param = new ColladaParam();
                        param.sid = xmlReader.getAttribute("sid");
                        xmlReader.beginChildren();
                        while (xmlReader.hasElement()) {
                            String p = xmlReader.getName();
                            // Annotate children are ignored; modifier and semantic text is read
                            // and discarded.
                            if (!"annotate".equals(p)) {
                                if ("modifier".equals(p)) {
                                    xmlReader.readText();
                                } else if ("semantic".equals(p)) {
                                    xmlReader.readText();
                                } else if ("float".equals(p)) {
                                    // A float stores the result of parseDouble. float2, float3 and
                                    // float4 each fill a new vector and store a clone of it.
                                    param.value = ValueUtils.parseDouble(xmlReader.readText());
                                } else if ("float2".equals(p)) {
                                    Vector2 vector = new Vector2();
                                    vector.copyFrom(ValueUtils.parseVector2(xmlReader.readText()));
                                    param.value = vector.clone();
                                } else if ("float3".equals(p)) {
                                    Vector3 vector = new Vector3();
                                    xmlReader.readVector3(vector);
                                    param.value = vector.clone();
                                } else if ("float4".equals(p)) {
                                    Vector4 vector = new Vector4();
                                    xmlReader.readVector4(vector);
                                    param.value = vector.clone();
                                } else if ("sampler2D".equals(p)) {
                                    ColladaSampler sampler = new ColladaSampler();
                                    SamplerType samplerType = SamplerType.SAMPLER2D;
                                    sampler.parse(xmlReader);
                                    param.value = sampler;
                                } else if ("surface".equals(p)) {
                                    xmlReader.beginChildren();
                                    while (xmlReader.hasElement()) {
                                        // Only init_from is used, and its text is resolved as an
                                        // image reference. If no image matches, the raw reference
                                        // string is stored instead. With several init_from
                                        // children, the last one wins.
                                        if ("init_from".equals(xmlReader.getName())) {
                                            String imageRef = xmlReader.readText();
                                            ColladaImage image = this.context.resolveReference(MetaClasses.IMAGE, imageRef);
                                            if (image == null) {
                                                param.value = imageRef;
                                            } else {
                                                param.value = image;
                                            }
                                        }
                                        xmlReader.nextElement();
                                    }
                                }
                            }
                            xmlReader.nextElement();
                        }
                        // Params without a sid are kept only in the list. A repeated sid replaces
                        // the earlier map entry while both stay in the list: for two newparams
                        // with sid "tex", the list holds two entries and the map one.
                        profile.paramList.add(param);
                        if (param.sid != null) {
                            profile.paramMap.put(param.sid, param);
                        }
                    }
                    xmlReader.nextElement();

                }
            }
            xmlReader.nextElement();
        }
    }

    final Material createMaterial(ColladaSceneReader reader, MaterialInstanceReader instance) throws XMLStreamException, IOException {
        // Without any profile_COMMON, the effect still yields a LambertMaterial with its defaults.
        if (this.profile == null) return new LambertMaterial();
        return this.profile.createMaterial(reader, instance);
    }
}
