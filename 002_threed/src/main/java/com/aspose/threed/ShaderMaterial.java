/*
 * A material whose only added state is a list of shader techniques, created empty when the
 * material is built.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

// Summary:
//     Custom Shader-based Materials.
/**
 * Custom Shader-based Materials.
 */
public class ShaderMaterial extends Material {
    /**
     * Implement the ShaderMaterial
     */
    public ShaderMaterial() {
        this("");
    }

    public ShaderMaterial(String name) { super(name);
        {
            try {
                this.techniques = new ArrayList<>();
            } catch (Exception _rte) {
                throw new java.lang.RuntimeException(_rte);
            }
        }
    }

    private ArrayList<ShaderTechnique> techniques;

    /**
     * Returns the live list itself, so callers add or remove techniques through it.
     */
    public List<ShaderTechnique> getTechniques() {return techniques;
    }
}
