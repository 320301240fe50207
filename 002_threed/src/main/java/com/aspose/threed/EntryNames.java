/*
 * Holds a source and a target name plus two entry names. The entry names start as
 * "FbxPropertyEntry" and "FbxSemanticEntry", and all four can be replaced through the setters. The
 * source and target names start as null.
 */
package com.aspose.threed;

final class EntryNames implements Marker {

    private String sourceName;
    private String propertyEntryName = "FbxPropertyEntry";
    private String targetName;
    private String semanticEntryName = "FbxSemanticEntry";

    public EntryNames() {
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final void setSourceName(String value) {
        sourceName = value;
    }

    public final String getPropertyEntryName() {
        return propertyEntryName;
    }

    public final void setPropertyEntryName(String value) {
        propertyEntryName = value;
    }

    public final String getTargetName() {
        return targetName;
    }

    public final void setTargetName(String value) {
        targetName = value;
    }

    public final String getSemanticEntryName() {
        return semanticEntryName;
    }

    public final void setSemanticEntryName(String value) {
        semanticEntryName = value;
    }

    /**
     * Formats as "source -> target", and unset names print as null, so a fresh instance gives
     * "null -> null" while source "a" and target "b" give "a -> b".
     */
    @Override
    public final String toString() {
        return String.format("%s -> %s", sourceName, targetName);
    }
}
