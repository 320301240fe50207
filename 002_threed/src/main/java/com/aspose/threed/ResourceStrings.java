/*
 * Loads one bundled ResourceTable when the class is first initialized and returns its entries at
 * indices 0 to 3, each cast to a string.
 */
package com.aspose.threed;

final class ResourceStrings {

    private static ResourceTable resources;

    static {
        resources = new ResourceTable("com/aspose/threed/resources/c876a6cfb220b6fa.bin");
    }

    public static String getFirstString() {
        return (String) resources.getResource(0);
    }

    public static String getSecondString() {
        return (String) resources.getResource(1);
    }

    public static String getThirdString() {
        return (String) resources.getResource(2);
    }

    public static String getFourthString() {
        return (String) resources.getResource(3);
    }
}
