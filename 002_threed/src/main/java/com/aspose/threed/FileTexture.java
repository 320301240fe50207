/*
 * Holds a texture's file name, file path, embedded flag and optional raw bytes, plus a public link
 * to a Texture; each accessor just stores or returns its field.
 */
package com.aspose.threed;

/**
 * Texture stored as external file
 */
class FileTexture extends A3DObject implements Marker {
    private String fileName;
    private String filePath;
    private boolean embedded1;
    private byte[] data;
    public Texture texture;

    public FileTexture(String name) {
        super(name);
        RoundMode mode = RoundMode.NONE;
        StorageMode storage = StorageMode.DISK;
    }

    public final boolean isEmbedded() {
        return embedded1;
    }

    public final void setEmbedded(boolean value) {
        embedded1 = value;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String value) {
        fileName = value;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String value) {
        filePath = value;
    }

    /**
     * The binary data of the file texture.
     */
    final byte[] getData() {
        return data;
    }

    final void setData(byte[] value) {
        // The caller's array is stored as given, so later changes to it show through getData.
        data = value;
    }

}
