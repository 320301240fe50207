package com.aspose.threed;

/**
 * Represents a texture which can be mapped to the channel.
 */
public class Texture extends TextureBase {
    /**
     * Whether to generate mip map
     */
    public boolean getEnableMipMap() {
        return this.enableMipMap;
    }

    public void setEnableMipMap(boolean value) {
        this.enableMipMap = value;
    }

    private boolean enableMipMap;

    /**
     * Return the raw texture image data
     */
    public byte[] getContent() {
        // The array reference itself is returned and stored. Later changes to it are seen by the
        // texture.
        return this.content;
    }

    /**
     * Store the raw texture image data into the instance
     */
    public void setContent(byte[] value) {
        this.content = value;
    }

    private byte[] content;
    private TextureData media;
    private String fileName;

    final TextureData getMedia() {
        return this.media;
    }

    final void setMedia(TextureData media) {
        this.media = media;
    }

    /**
     * Get the file name of the texture
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Set the file name of the texture
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    public Texture() {
        // The default name is the empty string.
        this("");
    }

    public Texture(String name) {
        super(name);
        // Defaults to identity UV scale (1, 1) and render resource id 0.
        this.setUVScale(new Vector2(1.0, 1.0));
        this.renderResourceId = 0;
    }
}
