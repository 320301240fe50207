/*
 * Turns a parsed COLLADA shading technique into a material. createMaterial picks the material
 * class from the technique's profile name, then walks the technique's values. A ParamBinding
 * yields its stored value, and a ParamRef to a sampler becomes a Texture whose image is found
 * through the newparam bindings. Textures go into named texture slots, while plain values fill
 * colors and factors, with Phong-only settings applied just to PhongMaterial. ProfileCommonParser
 * must set the technique before createMaterial is called.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

/**
 * Shading models of COLLADA
 */
final class ShadingMaterialBuilder extends MaterialBase {
    /**
     * Set by ProfileCommonParser to the last recognised technique of the effect.
     */
    Technique technique;

    public ShadingMaterialBuilder(ColladaReader reader) {
        super(reader);
    }

    @Override
    public final Material createMaterial(ColladaReader reader, EffectParams parentEffect) throws IOException, XMLStreamException {
        final String type = this.technique.profile;
        LambertMaterial m;
        // constant yields a LambertMaterial labelled Constant, and blinn yields a PhongMaterial
        // labelled Blinn.
        if ("constant".equals(type)) {
            LambertMaterial constantMaterial = new LambertMaterial();
            constantMaterial.shadingModel = "Constant";
            m = constantMaterial;
        } else if ("lambert".equals(type)) {
            m = new LambertMaterial();
        } else if ("blinn".equals(type)) {
            PhongMaterial blinnMaterial = new PhongMaterial();
            m = blinnMaterial;
            blinnMaterial.shadingModel = "Blinn";
        } else {
            if ("phong".equals(type)) {
                m = new PhongMaterial();
            } else {
                m = null;
            }
        }
        // pm stays null for constant and lambert, so their specular, shininess, reflective and
        // reflectivity values are dropped.
        PhongMaterial pm = m instanceof PhongMaterial ? (PhongMaterial) m : null;
        for (Map.Entry<String, Object> effectSettings : this.technique.values.entrySet()) {
            final String key = effectSettings.getKey();
            Object value = effectSettings.getValue();
            // A binding is unwrapped to its parsed value, for example a Double from a float
            // newparam or a Vector4 from a float4 one.
            if (value instanceof ParamBinding) {
                value = ((ParamBinding) value).value;
            } else if (value instanceof ParamRef) {
                ParamRef binding = (ParamRef) value;
                // A reference that is unresolved or points to a non-sampler value becomes null, so
                // that setting changes nothing.
                if (binding.binding == null || !(binding.binding.value instanceof SamplerState)) {
                    value = null;
                } else {
                    SamplerState sampler = (SamplerState) binding.binding.value;
                    ImageRef image = null;
                    // The source is the sid of a surface newparam whose value is an ImageRef, or
                    // the raw init_from id when the parser could not resolve it, which is resolved
                    // again here through the reader.
                    if (sampler.source != null && sampler.source.length() != 0) {
                        ParamBinding imageBinding = this.findByName(sampler.source);
                        if (imageBinding != null) {
                            image = imageBinding.value instanceof ImageRef ? (ImageRef) imageBinding.value : null;
                            if (imageBinding.value instanceof String) {
                                image = reader.resolve(ColladaTypes.imageReferenceFactory, (String)imageBinding.value);
                            }
                        }
                    }
                    Texture texture = new Texture();
                    texture.setMagFilter(sampler.magFilter);
                    texture.setMinFilter(sampler.minFilter);
                    texture.setMipFilter(sampler.mipFilter);
                    // Mipmapping is on unless the mip filter is NONE; with the sampler defaults it
                    // is LINEAR, so mipmaps are on.
                    texture.setEnableMipMap(sampler.mipFilter != TextureFilter.NONE);
                    // The sampler's s, t and p axes map to the texture's U, V and W.
                    texture.setWrapModeU(sampler.wrapS);
                    texture.setWrapModeV(sampler.wrapT);
                    texture.setWrapModeW(sampler.wrapP);

                    // Without an image, the texture is still assigned with only its sampler
                    // settings.
                    if (image != null) {
                        texture.setFileName(image.initFrom);
                        // The image name replaces the texture name only when non-empty.
                        if (image.name != null && image.name.length() != 0) {
                            texture.setName(image.name);
                        }
                    }
                    value = texture;
                }
            }
            // Textures fill slots by key, a shininess texture or an unknown key is dropped, and
            // continue skips the color handling below.
            if (value instanceof Texture) {
                if ("emission".equals(key)) {
                    m.setTexture("EmissiveColor", (Texture)value);
                } else if ("ambient".equals(key)) {
                    m.setTexture("AmbientColor", (Texture)value);
                } else if ("diffuse".equals(key)) {
                    m.setTexture("DiffuseColor", (Texture)value);
                } else if ("specular".equals(key)) {
                    m.setTexture("SpecularColor", (Texture)value);
                } else if ("shininess".equals(key)) {
                } else if ("reflective".equals(key)) {
                    m.setTexture("ReflectionColor", (Texture)value);
                } else if ("transparent".equals(key)) {
                    m.setTexture("TransparentColor", (Texture)value);
                }
                continue;
            }
            if ("emission".equals(key)) {
                copyColorInto(value, m.emissive);
            } else if ("ambient".equals(key)) {
                copyColorInto(value, m.ambient);
            } else if ("diffuse".equals(key)) {
                copyColorInto(value, m.diffuse);
            } else if ("specular".equals(key)) {
                if (pm != null) {
                    copyColorInto(value, pm.specular);
                }
            } else if ("shininess".equals(key)) {
                // Shininess applies only to a Phong material and only when the value is a Double;
                // other types are ignored.
                if (pm != null && value instanceof Double) {
                    pm.setShininess((double)value);
                }
            } else if ("reflective".equals(key)) {
                if (pm != null) {
                    copyColorInto(value, pm.reflectionColor);
                }
            } else if ("reflectivity".equals(key)) {
                if (pm != null && value instanceof Double) {
                    pm.setReflectionFactor((double)value);
                }
            } else if ("transparent".equals(key)) {
                if (value instanceof Vector3) {
                    m.transparentColor.copyFrom((Vector3) value);
                } else if (value instanceof Vector4) {
                    // Example: a w of 0.25 gives a transparency factor of 1 - 0.25 = 0.75, while a
                    // Vector3 value leaves the factor unchanged.
                    Vector4 vec4 = Struct.byVal((Vector4)value);
                    m.transparentColor.copyFrom(new Vector3(vec4));
                    m._transparencyFactor = 1.0 - vec4.w;
                }
            } else if ("transparency".equals(key)) {
            } else if ("index_of_refraction".equals(key)) {
            }
        }
        return m;
    }

    /**
     * Copies a Vector3 directly or a Vector4 converted to a Vector3; null or any other type leaves
     * the target color unchanged.
     */
    private static void copyColorInto(Object obj, Vector3 vec) {
        if (obj == null) {
            return;
        }
        if (obj instanceof Vector3) {
            vec.copyFrom((Vector3)obj);
        }
        if (obj instanceof Vector4) {
            vec.copyFrom(new Vector3((Vector4)obj));
        }
    }
}
