package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a shader definition that can be applied to a {@link ShaderTechnique}.
 */
class ShaderDefinition extends A3DObject implements Marker {
    private String shaderDirectory;

    public final void setShaderFile(String value) {
        shaderFile = value;
    }

    private String shaderFile;

    // / <summary>
    // / Gets or sets the shader description.
    // / </summary>
    // / <value>
    // / The shader description.
    // / </value>
    private String description;

    public final void setDescription(String value) {
        description = value;
    }

    private String shaderSuffix;
    private String shaderExtension;

    // / <summary>
    // / Gets or sets the shader entry.
    // / </summary>
    // / <value>
    // / The shader entry.
    // / </value>
    private String shaderEntry;

    public final void setShaderEntry(String value) {
        shaderEntry = value;
    }

    // / <summary>
    // / Gets the input parameter bindings.
    // / </summary>
    // / <value>
    // / The bindings.
    // / </value>
    private ArrayList<EntryNames> bindings;

    /**
     * This returns the live list, so changes made by callers affect later applyTo calls.
     */
    public final List<EntryNames> getBindings() {
        return bindings;
    }

    ShaderTechnique technique;
    FileTexture shaderContent;
    /**
     * The order defaults to 100.
     */
    int order = 100;

    public ShaderDefinition(String name) {
        super(name);
        // Any exception raised here is rethrown wrapped in a RuntimeException.
        try {
            bindings = new ArrayList<EntryNames>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.description = "shader";
        this.shaderEntry = "shader";
        this.shaderExtension = "";
        this.shaderSuffix = "";
        this.shaderFile = "";
        this.shaderDirectory = "";
    }

    // / <summary>
    // / Adds a new, empty binding entry.
    // / </summary>
    // / <returns>The added binding.</returns>
    public final EntryNames addBinding() {
        // The entry is added empty and stays live in the list. Names set on it afterwards are read
        // when applyTo runs.
        EntryNames entry = new EntryNames();
        this.bindings.add(entry);
        return entry;
    }

    // / <summary>
    // / Applies this definition to specified ShaderTechnique.
    // / </summary>
    // / <param name="shaderTechnique">The ShaderTechnique.</param>
    final void applyTo(ShaderTechnique shaderTechnique) {
        // This records the technique this definition was last applied to.
        this.technique = shaderTechnique;
        shaderTechnique.setShaderFile(
                FbxUtil.firstNonNull(new String[] {this.shaderFile, this.shaderDirectory, this.shaderExtension, this.shaderSuffix}));
        shaderTechnique.setShaderEntry(this.shaderEntry);
        shaderTechnique.setDescription(this.description);
        // Old bindings are cleared first so applying the definition twice does not duplicate
        // entries.
        shaderTechnique.bindings.clear();
        // Without a content texture, the technique's shader content is set to null.
        shaderTechnique.setShaderContent(this.shaderContent == null ? null : this.shaderContent.getData());
        for (EntryNames entry : this.bindings) {
            shaderTechnique.addBinding(entry.getSourceName(), entry.getTargetName());
        }
    }
}
