package com.aspose.threed;

/**
 * Load options for Wavefront OBJ.
 */
public class ObjLoadOptions extends LoadOptions {
    // Reference factory for ObjLoadOptions: null-filled arrays and reference copies.
    static final ArrayFactory<ObjLoadOptions> objLoadOptionsFactory = new ArrayFactory<ObjLoadOptions>() {
        @Override
        public final Object createArray(int k) {
            return new ObjLoadOptions[k];
        }

        @Override
        public final Class<ObjLoadOptions> elementType() {
            return ObjLoadOptions.class;
        }

        @Override
        public final Object newElement() {
            return new ObjLoadOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            ObjLoadOptions[] objLoadOptions = new ObjLoadOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                objLoadOptions[i] = (ObjLoadOptions) source[i];
            }
            return objLoadOptions;
        }
    };

    private boolean enableMaterials = true;
    private boolean normalizeNormal = true;

    public ObjLoadOptions() {
        super(FileFormat.WAVEFRONTOBJ);
    }

    /**
     * Whether the material libraries named by mtllib are read.
     */
    public boolean getEnableMaterials() {
        return enableMaterials;
    }

    public void setEnableMaterials(boolean value) {
        enableMaterials = value;
    }

    /**
     * Whether each vn normal is scaled to unit length as it is read.
     */
    public boolean getNormalizeNormal() {
        return normalizeNormal;
    }

    public void setNormalizeNormal(boolean value) {
        normalizeNormal = value;
    }
}
