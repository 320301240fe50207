/*
 * 3MF 2D texture resource holding a material, a name, a path and raw image bytes.
 */
package com.aspose.threed;

final class TextureNode extends ThreeMfResource {

    public TextureNode() {
        super(NodeKind.TEXTURE2D);
    }

    private Material material;

    public final Material getMaterial() {
        return material;
    }

    public final void setMaterial(Material value) {
        material = value;
    }

    private String name;

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    private String path;

    public final String getPath() {
        return path;
    }

    public final void setPath(String value) {
        path = value;
    }

    private byte[] data;

    public final byte[] getData() {
        return data;
    }

    /**
     * Stores the given array itself, so later changes to it by the caller show here.
     */
    public final void setData(byte[] value) {
        data = value;
    }
}
