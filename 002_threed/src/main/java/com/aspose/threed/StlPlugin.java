package com.aspose.threed;

import java.util.ArrayList;
import java.util.Map;

/**
 * The plugin class to register STL format handler to the system.
 */
final class StlPlugin extends FileFormatHandler implements FormatProvider, ImportSupport {
    public static final AxisSystem axisSystem = new AxisSystem(CoordinateSystem.RIGHT_HANDED, Axis.Z_AXIS, Axis.Y_AXIS);

    public StlPlugin() {
        super(FileFormatType.STL);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new StlFormatDetector());
    }

    /// <summary>
    /// Return the importer instance if the current format type supports import
    /// </summary>
    @Override
    public final Importer getImporter(FileFormat fileFormat) {
        // ASCII content gets a StlAsciiImporter; every other content type gets StlImporter.
        return fileFormat.getContentType() == FileContentType.ASCII ?
                new StlAsciiImporter() :
                new StlImporter();
    }

    /// <summary>
    /// Return the exporter instance if the current format type supports export
    /// </summary>
    @Override
    public final TextureExporter createLoader(FileFormat fileFormat) {
        // Same content-type split as getImporter: StlSceneWriter for ASCII, StlExporter otherwise.
        return fileFormat.getContentType() == FileContentType.ASCII ?
                new StlSceneWriter() : new StlExporter();
    }

    /// <summary>
    /// Create export options for current format type.
    /// </summary>
    @Override
    public final SaveOptions createSaveOptions(FileFormat fileFormat) {
        // The content type is passed on so the options match the chosen variant.
        return new StlSaveOptions(fileFormat.getContentType());
    }

    /// <summary>
    /// Create import options for current format type.
    /// </summary>
    @Override
    public final LoadOptions createLoadOptions(FileFormat fileFormat) {
        return new StlLoadOptions(fileFormat.getContentType());
    }

    /**
     * Collect all meshes with global transformation applied
     */
    public static void collectMeshes(ArrayList<Map.Entry<Matrix4,Mesh>> result , Node parent){

        // Depth-first, with each node recorded before its children. An excluded or invisible node
        // is skipped together with its whole subtree.
        for (Node child : parent.getChildNodes()) {
            if(child.excluded || !child.getVisible()){
                continue;
            }
            Mesh targetMesh = child.findEntity(ArrayFactory.meshFactory);
            if(targetMesh != null && targetMesh.excluded){
                continue;
            }
            //Skip excluded entities
            if(child.getEntity() != null && child.getEntity().excluded){
                continue;
            }
            //Check for IMeshConvertible if no mesh is attached
            if(targetMesh == null && child.getEntity() instanceof IMeshConvertible){

                IMeshConvertible convertible  = (IMeshConvertible) child.getEntity();
                targetMesh = convertible.toMesh();
            }
            if (targetMesh != null) {
                result.add(KeyValuePair.of(child.evaluateGlobalTransform(true), targetMesh));
            }

            collectMeshes(result,child);
        }
    }
}
