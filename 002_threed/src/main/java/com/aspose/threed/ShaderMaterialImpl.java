/*
 * Holds an intermediate form of a shader material as a list of named passes plus language and
 * render API settings. fromTechnique builds one from a ShaderTechnique, with a single pass that
 * carries its file, entry, description, content and bindings. applyTo turns it back into a new
 * technique from the first pass only and appends that technique to a material.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is a simplified implementation of ShaderMaterial; only the first
 * pass is applied to a shader technique.
 */
class ShaderMaterialImpl extends A3DObject implements Marker {
    int priority = 100;
    private final ArrayList<ShaderDefinition> passes;
    /**
     * Set by applyTo to the technique it last built.
     */
    ShaderTechnique technique;
    /**
     * Default language and API strings, which fromTechnique replaces with the technique's values.
     */
    private String shaderLanguage = "MentalRaySL";
    private String shaderVersion;
    private String renderAPI = "MentalRay";
    private String renderAPIVersion;

    public final Collection<ShaderDefinition> getPasses() {
        return this.passes;
    }

    public ShaderMaterialImpl(String name) {
        super(name);
        this.passes = new ArrayList<ShaderDefinition>();
    }

    static ShaderMaterialImpl fromTechnique(ShaderMaterial m, ShaderTechnique st) {
        ShaderMaterialImpl smi = new ShaderMaterialImpl(m.getName() + "_Implementation");
        smi.shaderLanguage = st.getShaderLanguage();
        smi.shaderVersion = st.getShaderVersion();
        smi.renderAPI = st.getRenderAPI();
        smi.renderAPIVersion = st.getRenderAPIVersion();
        // Create a pass for the shader
        ShaderDefinition pass = smi.createPass("root", "shader");
        // createPass numbers passes from 1, so this first pass on a fresh object is named "root
        // 1".
        pass.setShaderFile(st.getShaderFile());
        pass.setShaderEntry(st.getShaderEntry());
        pass.setDescription(st.getDescription());
        // When the pass has no content, a file texture is created that holds the shader file name,
        // a path made of "/" plus that file's name, and the raw shader content.
        if (pass.shaderContent == null) {
            pass.shaderContent = new FileTexture("");
            pass.shaderContent.setFileName(st.getShaderFile());
            st.getShaderFile();
            pass.shaderContent.setFilePath("/" + FileExtensions.getFileName(st.getShaderFile()));
            pass.shaderContent.setData(st.getShaderContent());
        }
        // Each binding entry becomes one pass binding, with the key as the source name and the
        // value as the target name.
        for (Map.Entry<String, String> binding : st.bindings.entrySet()) {
            EntryNames bi = pass.addBinding();
            bi.setSourceName(binding.getKey());
            bi.setTargetName(binding.getValue());
        }
        return smi;
    }

    private ShaderDefinition createPass(String prefix, String suffix) {
        // Build an unique pass name
        Set<String> passNames = new HashSet<String>();
        // Existing pass names are collected, then "prefix 1", "prefix 2" and so on are tried until
        // one is unused. With "root 1" and "root 2" present, the result is "root 3". The new pass
        // is appended to the list.
        for (ShaderDefinition pass : this.passes) {
            passNames.add(pass.getName());
        }
        int idx = 1;
        String passName;
        while (true) {
            passName = prefix + " " + idx;
            if (!passNames.contains(passName)) {
                break;
            }
            idx++;
        }
        ShaderDefinition pass = new ShaderDefinition(passName);
        this.passes.add(pass);
        return pass;
    }

    /**
     * Builds a technique from this implementation and adds it to the material's techniques
     *
     * @param material
     */
    final void applyTo(ShaderMaterial material) {
        ShaderTechnique st = new ShaderTechnique();
        st.setRenderAPI(this.renderAPI);
        st.setRenderAPIVersion(this.renderAPIVersion);
        st.setShaderLanguage(this.shaderLanguage);
        st.setShaderVersion(this.shaderVersion);
        this.technique = st;
        // With no passes, the technique carries only its language and API settings; passes after
        // the first are never applied.
        if (this.passes.size() != 0) {
            ShaderDefinition pass = this.passes.get(0);
            pass.applyTo(st);
        }
        material.getTechniques().add(st);
    }
}
