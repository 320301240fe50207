/*
 * Holds the settings of a sampler2D newparam: a source name, three wrap modes, three filters and a
 * border color. parse walks the child elements and overwrites only the fields whose elements
 * appear, so the rest keep the constructor's WRAP and LINEAR defaults. ShadingMaterialBuilder
 * copies the wrap and filter fields into a Texture and looks up source among the profile's
 * bindings.
 */
package com.aspose.threed;

import javax.xml.stream.XMLStreamException;

final class SamplerState {
    /**
     * Name looked up among the profile's newparam bindings to find the image.
     */
    String source;
    WrapMode wrapS;
    WrapMode wrapT;
    WrapMode wrapP;
    TextureFilter minFilter;
    TextureFilter magFilter;
    TextureFilter mipFilter;
    /**
     * Allocated in the constructor, so border_color can be read into it in place.
     */
    private Vector4 borderColor;

    public final void parse(StreamXmlReader xml) throws XMLStreamException {
        xml.enterElement();
        while (xml.hasNextChild()) {
            final String name = xml.currentName();
            if ("instance_image".equals(name)) {
                String url = xml.getAttribute("url");
            } else if ("source".equals(name)) {
                this.source = xml.readText();
            } else if ("texcoord".equals(name)) {
                String uvmap = xml.getAttribute("semantic");
            } else if ("wrap_s".equals(name)) {
                // Example: <wrap_t>CLAMP</wrap_t> sets wrapT to WrapMode.CLAMP, while unrecognised
                // text yields WRAP.
                this.wrapS = parseWrapMode(xml.readText());
            } else if ("wrap_t".equals(name)) {
                this.wrapT = parseWrapMode(xml.readText());
            } else if ("wrap_p".equals(name)) {
                this.wrapP = parseWrapMode(xml.readText());
            } else if ("minfilter".equals(name)) {
                // parseFilter reads the element text itself.
                this.minFilter = parseFilter(xml);
            } else if ("magfilter".equals(name)) {
                this.magFilter = parseFilter(xml);
            } else if ("mipfilter".equals(name)) {
                this.mipFilter = parseFilter(xml);
            } else if ("border_color".equals(name)) {
                xml.readVector4(this.borderColor);
            } else if ("mip_max_level".equals(name)) {
                int level = xml.readInt();
            } else if ("mip_min_level".equals(name)) {
                int level = xml.readInt();
            } else if ("mip_bias".equals(name)) {
                double bias = xml.readFloat();
            } else if ("max_anisotropy".equals(name)) {
                int anisotropy = xml.readInt();
            }
            // Moves past each child, so unlisted elements are skipped.
            xml.nextElement();
        }
    }

    /**
     * NEAREST maps to POINT, and any other unknown text, including null, falls back to LINEAR.
     */
    private static TextureFilter parseFilter(StreamXmlReader xml) throws XMLStreamException {
        String text = xml.readText();
        if ("NONE".equals(text)) {
            return TextureFilter.NONE;
        } else if ("NEAREST".equals(text)) {
            return TextureFilter.POINT;
        } else if ("LINEAR".equals(text)) {
            return TextureFilter.LINEAR;
        } else if ("ANISOTROPIC".equals(text)) {
            return TextureFilter.ANISOTROPIC;
        }
        return TextureFilter.LINEAR;
    }

    /**
     * Matching is exact and case-sensitive; "wrap", null or other unknown text all return WRAP.
     */
    private static WrapMode parseWrapMode(String text) {
        if ("WRAP".equals(text)) {
            return WrapMode.WRAP;
        } else if ("MIRROR".equals(text)) {
            return WrapMode.MIRROR;
        } else if ("CLAMP".equals(text)) {
            return WrapMode.CLAMP;
        } else if ("BORDER".equals(text)) {
            return WrapMode.BORDER;
        } else if ("MIRROR_ONCE".equals(text)) {
            return WrapMode.MIRROR_ONCE;
        }
        return WrapMode.WRAP;
    }

    /**
     * The later assignments win, so a new sampler has WRAP on all three axes and LINEAR min, mag
     * and mip filters; textures built from such a sampler therefore have mipmaps enabled.
     */
    public SamplerState() {
        SamplerType type = SamplerType.SAMPLER1D;
        this.wrapS = WrapMode.WRAP;
        this.wrapT = WrapMode.WRAP;
        this.wrapP = WrapMode.WRAP;
        this.minFilter = TextureFilter.NONE;
        this.magFilter = TextureFilter.NONE;
        this.mipFilter = TextureFilter.NONE;
        this.borderColor = new Vector4();
        this.wrapS = WrapMode.WRAP;
        this.wrapT = WrapMode.WRAP;
        this.wrapP = WrapMode.WRAP;
        this.minFilter = TextureFilter.LINEAR;
        this.magFilter = TextureFilter.LINEAR;
        this.mipFilter = TextureFilter.LINEAR;
    }
}
