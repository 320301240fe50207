package com.aspose.threed;

/**
 * Represents a set of options that are used for exporting USD files.
 */
public class UsdSaveOptions extends SaveOptions
{
    /**
     * Export Primitive Shape such Plane, Box and Sphere etc to USD Mesh.
     */
    private boolean primitiveToMesh;

    public boolean getPrimitiveToMesh()
    {
        return primitiveToMesh;
    }

    public void setPrimitiveToMesh(boolean value)
    {
        primitiveToMesh = value;
    }

    /**
     * Export Metadata which is not supported by format currently.Default is false.
     */
    private boolean exportMetaData;

    public boolean getExportMetaData()
    {
        return exportMetaData;
    }

    public void setExportMetaData(boolean value)
    {
        exportMetaData = value;
    }

    /**
     * MaterialConverter that is called when writing out material.
     */
    private MaterialConverter materialConverter;

    public MaterialConverter getMaterialConverter()
    {
        return materialConverter;
    }

    public void setMaterialConverter(MaterialConverter value)
    {
        materialConverter = value;
    }

    /**
     * Creates an instance of {@link UsdSaveOptions} class.
     */
    public UsdSaveOptions()
    {
        // Both flags start false and the material converter starts null.
        super(FileFormat.USD);
    }

    @Override
    final void copyFrom(IOConfig config)
    {
        super.copyFrom(config);
        // USD-specific settings are copied only when config is itself a UsdSaveOptions. Any other
        // config contributes just the base settings.
        UsdSaveOptions cfg = (config instanceof UsdSaveOptions) ?
                (UsdSaveOptions) config : null;
        if (cfg != null)
        {
            this.setPrimitiveToMesh(cfg.getPrimitiveToMesh());
            this.setExportMetaData(cfg.getExportMetaData());
            this.setMaterialConverter(cfg.getMaterialConverter());
        }
    }
}
