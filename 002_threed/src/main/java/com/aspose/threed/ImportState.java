/*
 * Mutable holder for one item's name, enabled flag, path, mesh and origin.
 */
package com.aspose.threed;

final class ImportState {
    public String name;

    public boolean enabled;
    public String path;
    public Mesh mesh;
    public FVector3 origin = null;
}
