package com.aspose.threed;

import java.util.HashMap;

/**
 * A shader of a ShaderMaterial: its source, entry point, target render API and the bindings of
 * material properties to shader parameters.
 */
public class ShaderTechnique {
    private String description;
    private String shaderLanguage;
    private String shaderVersion;
    private String shaderFile;
    private byte[] shaderContent;
    private String shaderEntry;
    private String renderAPI;
    private String renderAPIVersion;
    /**
     * Maps a property name to the shader parameter it feeds.
     */
    final HashMap<String, String> bindings = new HashMap<String, String>();

    public String getDescription() { return description; }
    public void setDescription(String value) { description = value; }
    public String getShaderLanguage() { return shaderLanguage; }
    public void setShaderLanguage(String value) { shaderLanguage = value; }
    public String getShaderVersion() { return shaderVersion; }
    public void setShaderVersion(String value) { shaderVersion = value; }
    public String getShaderFile() { return shaderFile; }
    public void setShaderFile(String value) { shaderFile = value; }
    public byte[] getShaderContent() { return shaderContent; }
    public void setShaderContent(byte[] value) { shaderContent = value; }
    public String getShaderEntry() { return shaderEntry; }
    public void setShaderEntry(String value) { shaderEntry = value; }
    public String getRenderAPI() { return renderAPI; }
    public void setRenderAPI(String value) { renderAPI = value; }
    public String getRenderAPIVersion() { return renderAPIVersion; }
    public void setRenderAPIVersion(String value) { renderAPIVersion = value; }

    /**
     * Binds the property to the shader parameter; a later binding of the same property replaces it.
     */
    public void addBinding(String propName, String shaderParameter) {
        bindings.put(propName, shaderParameter);
    }
}
