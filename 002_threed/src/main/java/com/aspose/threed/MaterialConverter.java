package com.aspose.threed;

/**
 * Converts a material into the one written out, e.g. to a PBR material for USD.
 */
public interface MaterialConverter {
    /**
     * @param material the scene's material
     * @return the material to export
     */
    Material call(Material material);
}
