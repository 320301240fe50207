/*
 * Gives typed access to one embedded resource table, loaded once when the class initializes; each
 * getter casts the entry at a fixed index, texts at 0 and 1 and byte arrays at 2, 6 and 7.
 */
package com.aspose.threed;

final class ResourceStore {

    private static ResourceTable table;

    static {
        table = new ResourceTable("com/aspose/threed/resources/e23306b75786da25.bin");
    }

    public static String getVertexShaderSource() {
        return (String) table.getResource(0);
    }

    public static String getFragmentShaderSource() {
        return (String) table.getResource(1);
    }

    public static byte[] getThirdBlob() {
        return (byte[]) table.getResource(2);
    }

    public static byte[] getSixthBlob() {
        return (byte[]) table.getResource(6);
    }

    public static byte[] getSeventhBlob() {
        return (byte[]) table.getResource(7);
    }
}
