/*
 * Maps a material node onto a library material. The constructor picks a Lambert, Phong or PBR
 * material from the node type. setProperty copies the scalar and colour attributes it recognises
 * onto that material. setLinkProperty turns incoming connections into texture slots by resolving
 * the source node to a texture. For a type name outside the known sets the material stays null,
 * and setProperty then changes nothing.
 */
package com.aspose.threed;

final class MaterialNode extends SourceNode {
    /**
     * Null when the type matched none of the constructor's lists.
     */
    private Material material;

    public final Material getMaterial() {
        return material;
    }

    public MaterialNode(String type) {
        super(type);
        // The type string decides the material class: for example "blinn" gives a PhongMaterial
        // and "aiStandardSurface" gives a PbrMaterial.
        if ("lambert".equals(type) || "reflect".equals(type)
                || "anisotropic".equals(type)) {
            this.material = new LambertMaterial();
        } else if ("phong".equals(type) || "phongE".equals(type)
                || "blinn".equals(type) || "RedshiftMaterial".equals(type)) {
            this.material = new PhongMaterial();
        } else if ("aiStandardSurface".equals(type)) {
            this.material = new PbrMaterial();
        }
    }

    @Override
    public final void setProperty(ObjectPath path, Object val) {
        // The path's full string form is the key compared against the attribute names below.
        String lastSegment = path.toString();
        if (material instanceof LambertMaterial) {
            LambertMaterial mat = (LambertMaterial) material;
            if (("ambc".equals(lastSegment))) {
                // copyFrom writes into the existing ambient vector instead of replacing the field.
                mat.ambient.copyFrom((Vector3) val);
            } else if (("c".equals(lastSegment)))             //color
            {
                mat.setDiffuseColor((Vector3) val);
            } else if (("dc".equals(lastSegment)) || ("gi".equals(lastSegment)))//Diffuse
            {
            } else if (("maga".equals(lastSegment)))//MayaOpacity
            {
                // Transparency is stored as the complement of the value, so 0.25 becomes 0.75.
                mat.setTransparency(1.0 - FileExtensions.toNumber(val).doubleValue());
            } else if ("rc".equals(lastSegment))//reflection color
            {
                // The reflection, reflectivity and specular keys take effect only when the
                // Lambert-typed material is also a PhongMaterial; otherwise the value is dropped.
                PhongMaterial pm = mat instanceof PhongMaterial ? (PhongMaterial) mat : null;
                if (pm != null) {
                    pm.reflectionColor.copyFrom((Vector3) val);
                }
            } else if (("rfl".equals(lastSegment)))//反射强度
            {
                PhongMaterial pm = mat instanceof PhongMaterial ? (PhongMaterial) mat : null;
                if (pm != null) {
                    pm.setReflectionFactor(FileExtensions.toNumber(val).doubleValue());
                }
            } else if (("sc".equals(lastSegment)))//specular color
            {
                PhongMaterial pm = mat instanceof PhongMaterial ? (PhongMaterial) mat : null;
                if (pm != null) {
                    pm.setSpecularColor((Vector3) val);
                }
            }
        } else if (material instanceof PbrMaterial) {
            // For PBR only base_color is applied; the other listed keys are accepted and ignored,
            // as is any unknown key.
            PbrMaterial mat = (PbrMaterial) material;
            if (("base_color".equals(lastSegment))) {
                mat.setAlbedo((Vector3) val);
            } else if (("specular_color".equals(lastSegment))) {
            } else if (("metalness".equals(lastSegment))) {
            } else if ("subsurface".equals(lastSegment)) {
            } else if ("subsurface_scale".equals(lastSegment)) {
            }
            else if ("specular".equals(lastSegment)) {
            } else if ("specular_roughness".equals(lastSegment)) {
            }
        }
    }

    @Override
    public final void setLinkProperty(ObjectPath path, NodeConnection val) {
        // Connections are keyed by the same full path string as plain properties.
        String lastSegment = path.toString();
        // The base colour and each of its single channels all bind the whole texture to
        // DiffuseColor, so a link on cr alone fills the same slot as a link on c.
        if (("c".equals(lastSegment)) || ("base_color".equals(lastSegment))
                || ("diffuse_color".equals(lastSegment)) || ("dc".equals(lastSegment))
                || ("cr".equals(lastSegment)) || ("cg".equals(lastSegment))
                || ("cb".equals(lastSegment))) {
            bindTexture(val, "DiffuseColor");
        } else if (("ambc".equals(lastSegment)) || ("acg".equals(lastSegment))
                || ("acr".equals(lastSegment)) || ("acb".equals(lastSegment))) {
            // The ambient colour and its channels likewise share the AmbientColor slot.
            bindTexture(val, "AmbientColor");
        } else if (("n".equals(lastSegment)) || ("bump_input".equals(lastSegment))) {
            // A bump2d source reaching this branch is unwrapped by resolveTexture to its inner
            // texture.
            bindTexture(val, "NormalMap");
        } else if (("ic".equals(lastSegment)))            //incandescence
        {
            bindTexture(val, "EmissiveColor");
        } else if ("sc".equals(lastSegment))            //specular Color
        {
            bindTexture(val, "SpecularColor");
        } else if ("metalness".equals(lastSegment))//aiStandardSurface metalic
        {
            // Metalness binds to MetallicRoughness; every key after this one is recognised but
            // binds nothing.
            bindTexture(val, "MetallicRoughness");
        } else if ("specular_roughness".equals(lastSegment)) {
        } else if (("it".equals(lastSegment)))            //Transparency
        {
        } else if ("tc".equals(lastSegment)) {
        } else if ("tcf".equals(lastSegment)) {
        } else if ("trsd".equals(lastSegment)) {
        } else if ("rc".equals(lastSegment))            //Reflection color
        {
        } else if ("refl_color".equals(lastSegment))    //reflection color
        {
        } else if ("refl_reflectivity".equals(lastSegment)) {
        } else if ("refl_roughness".equals(lastSegment)) {
        } else if (("gi".equals(lastSegment))) {
        } else if (("subsurface_color".equals(lastSegment)))//aiStandardSurface
        {
        } else if (("ms_color0".equals(lastSegment)))
        {
        } else if (("ms_color1".equals(lastSegment))) {
        } else if (("itg".equals(lastSegment))) {
        } else if (("itr".equals(lastSegment))) {
        } else if (("itb".equals(lastSegment))) {
        } else if (("rfl".equals(lastSegment))) {
        } else if (("ir".equals(lastSegment))) {
        } else if (("ig".equals(lastSegment))) {
        } else if (("ib".equals(lastSegment))) {
        } else if (("opad".equals(lastSegment))) {
        } else if (("maga".equals(lastSegment))) {
        } else if (("thik".equals(lastSegment))) {
        } else if (("fakc".equals(lastSegment))) {
        } else if (("absb".equals(lastSegment))) {
        } else if (("mog".equals(lastSegment))) {
        } else if (("sr".equals(lastSegment))) {
        } else if (("sg".equals(lastSegment))) {
        } else if (("sb".equals(lastSegment))) {
        } else if (("rr".equals(lastSegment))) {
        } else if (("rg".equals(lastSegment))) {
        } else if (("rb".equals(lastSegment))) {
        } else if (("ec".equals(lastSegment))) {
        } else if (("sro".equals(lastSegment))) {

        }
    }

    /**
     * Binds the texture behind a connection's source node to the named material slot; when the
     * source resolves to no texture, the slot is left untouched.
     */
    private void bindTexture(NodeConnection val, String tex_prop_name) {
        SourceNode srcNode = val.getNode();
        TextureBase tex = resolveTexture(srcNode);
        if (tex != null) {
            this.material.setTexture(tex_prop_name, tex);
        }
    }

    /**
     * Turns a source node into a texture. File-like nodes build or reuse a Texture, bump2d nodes
     * hand over their own texture, and every other type yields null.
     */
    private static TextureBase resolveTexture(SourceNode n) {
        String type = n.getType();
        if ("file".equals(type) || "RedshiftNormalMap".equals(type)) {
            // A file node that is not an AttributeNode has no attributes to read, so it gives no
            // texture.
            AttributeNode an = n instanceof AttributeNode ? (AttributeNode) n : null;
            if (an == null) {
                return null;
            }
            // The first link to this node creates the Texture and stores it as the node's value.
            // Later links, for example c and ambc pointing at the same file, then get that same
            // instance.
            if (an.getValue() == null) {
                Texture t = new Texture();
                // ftn is tried first and tex0 is the fallback; if neither holds a String, the file
                // name is set to null.
                Object fileName = an.getAttribute("ftn");
                String name = fileName instanceof String ? (String) fileName : null;
                if (name == null) {
                    fileName = an.getAttribute("tex0");
                    name = fileName instanceof String ? (String) fileName : null;
                }
                t.setFileName(name);

                an.setValue(t);
                return t;
            }
            Object existing = an.getValue();
            // A stored value that is not a TextureBase gives null.
            return existing instanceof TextureBase ? (TextureBase) existing : null;
        } else if ("blendColors".equals(type)) {
        } else if ("checker".equals(type)) {
        } else if ("ramp".equals(type)) {
        } else if ("noise".equals(type)) {
        } else if ("fractal".equals(type)) {
        } else if ("multiplyDivide".equals(type)) {
        } else if ("bump2d".equals(type)) {
            Bump2dNode bn = n instanceof Bump2dNode ? (Bump2dNode) n : null;
            return bn != null ? bn.getTexture() : null;
        } else if ("animCurveTU".equals(type)) {
        }
        return null;
    }

    @Override
    public final void build(MayaCommandImporter imp) {
        // Has no build step of its own and only runs SourceNode's.
        super.build(imp);
    }
}
