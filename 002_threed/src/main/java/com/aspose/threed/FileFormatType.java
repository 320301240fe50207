package com.aspose.threed;

/**
 * The kind of a file format; each registry plugin serves one kind. Extensions are lowercase and
 * carry their dot.
 */
public enum FileFormatType {
    FBX(".fbx"),
    STL(".stl"),
    WAVEFRONTOBJ(".obj"),
    PLY(".ply"),
    XYZ(".xyz"),
    PCD(".pcd"),
    GLTF(".gltf", ".glb"),
    COLLADA(".dae"),
    DISCREET3DS(".3ds"),
    UNIVERSAL3D(".u3d"),
    PDF(".pdf"),
    DRACO(".drc"),
    MICROSOFT3MF(".3mf"),
    RVM(".rvm"),
    ASE(".ase"),
    SIEMENSJT(".jt"),
    AMF(".amf"),
    VRML(".wrl"),
    USD(".usd", ".usda", ".usdc", ".usdz"),
    MAYA(".ma", ".mb"),
    IFC(".ifc"),
    STEP(".step", ".stp"),
    BLENDER(".blend"),
    ASPOSE3D_WEB(".a3dw"),
    HTML5(".html"),
    X(".x"),
    DXF(".dxf"),
    ZIP(".zip");

    private final String[] extensions;

    FileFormatType(String... extensions) {
        this.extensions = extensions;
    }

    /**
     * The file extensions of this kind, e.g. ".obj".
     */
    public String[] getExtensions() {
        return extensions.clone();
    }
}
