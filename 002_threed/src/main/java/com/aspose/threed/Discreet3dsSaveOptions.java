package com.aspose.threed;

/**
 * Options for saving 3DS files.
 */
public class Discreet3dsSaveOptions extends SaveOptions {
    // Reference factory for Discreet3dsSaveOptions. Copies share option objects with their
    // source.
    static final ArrayFactory<Discreet3dsSaveOptions> discreet3dsSaveOptionsFactory = new ArrayFactory<Discreet3dsSaveOptions>() {
        @Override
        public final Object createArray(int k) {
            return new Discreet3dsSaveOptions[k];
        }

        @Override
        public final Class<Discreet3dsSaveOptions> elementType() {
            return Discreet3dsSaveOptions.class;
        }

        @Override
        public final Object newElement() {
            return new Discreet3dsSaveOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Discreet3dsSaveOptions[] discreet3dsSaveOptions = new Discreet3dsSaveOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                discreet3dsSaveOptions[i] = (Discreet3dsSaveOptions) source[i];
            }
            return discreet3dsSaveOptions;
        }
    };

    private boolean exportLight = true;
    private boolean exportCamera = true;
    private double masterScale = 1.0;
    private boolean highPreciseColor;

    public Discreet3dsSaveOptions() {
        super(FileFormat.DISCREET3DS);
    }

    /** Whether lights are written. */
    public boolean getExportLight() {
        return exportLight;
    }

    public void setExportLight(boolean value) {
        this.exportLight = value;
    }

    /** Whether cameras are written. */
    public boolean getExportCamera() {
        return exportCamera;
    }

    public void setExportCamera(boolean value) {
        this.exportCamera = value;
    }

    /** The master scale written to the file; vertices are multiplied by it. */
    public double getMasterScale() {
        return masterScale;
    }

    public void setMasterScale(double value) {
        this.masterScale = value;
    }

    /** Separator between a duplicated name and its counter, as in "Box_2". */
    public String getDuplicatedNameSeparator() {
        return "_";
    }

    /** The first counter given to a duplicated name. */
    public int getDuplicatedNameCounterBase() {
        return 2;
    }

    /** Whether colors are written as three floats instead of three bytes. */
    public boolean getHighPreciseColor() {
        return highPreciseColor;
    }

    public void setHighPreciseColor(boolean value) {
        this.highPreciseColor = value;
    }

    /** Format of the counter given to a duplicated name; empty for plain digits. */
    public String getDuplicatedNameCounterFormat() {
        return "";
    }

    /** The material as the given type, or null when it is not one. */
    static Material convertMaterial(Material material, Class<? extends Material> type) {
        return type.isInstance(material) ? material : null;
    }
}
