package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

// Summary:
//     The skin deformer for a mesh
/**
 * The skin deformer for a mesh
 */
public class SkinDeformer extends Deformer {
    public SkinDeformer(String name) {
        super(name);
        {
            try {
                // bones is created once and is final. getBones returns this same list, so callers
                // modify it directly.
                this.bones = new ArrayList<>();
            } catch (Exception _rte) {
                throw new java.lang.RuntimeException(_rte);
            }
        }

    }

    public SkinDeformer() {
        this("");
    }

    /**
     * keep all (reachable) joint entity affect the target mesh
     */
    private final ArrayList<Bone> bones;

    /**
     * Get the bones of current skins
     * @return
     */

    public List<Bone> getBones() {
        return this.bones;
    }

    double deformAccuracy=50;

}
