/*
 * Builds a user-agent string from the build version and Java runtime version.
 */
package com.aspose.threed;

final class UserAgentProvider {
    static String getUserAgent() {
        return BuildInfo.getVersion() + " Java/" + System.getProperty("java.version");
    }
}
