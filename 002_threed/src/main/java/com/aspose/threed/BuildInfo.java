/*
 * Holds two process-wide build flags, both cleared by the static initializer, and reports the
 * library's version text.
 */
package com.aspose.threed;

final class BuildInfo
{
    public static boolean trialMode;
    public static boolean initialized;
    
    static {
        BuildInfo.trialMode = false;
        BuildInfo.initialized = false;
    }
    
    public static String getVersion() {
        return "Aspose.3D for Java 25.11.0";
    }
}
