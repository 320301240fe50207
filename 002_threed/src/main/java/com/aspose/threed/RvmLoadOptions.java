package com.aspose.threed;

/**
 * Load options for the RVM format (text and binary).
 */
public class RvmLoadOptions extends LoadOptions {
    // Reference factory for RvmLoadOptions. A copy made with copyOf refers to the same option
    // objects, so changing one affects both arrays.
    static final ArrayFactory<RvmLoadOptions> rvmLoadOptionsFactory = new ArrayFactory<RvmLoadOptions>() {
        @Override
        public final Object createArray(int k) {
            return new RvmLoadOptions[k];
        }

        @Override
        public final Class<RvmLoadOptions> elementType() {
            return RvmLoadOptions.class;
        }

        @Override
        public final Object newElement() {
            return new RvmLoadOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            RvmLoadOptions[] options = new RvmLoadOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                options[i] = (RvmLoadOptions) source[i];
            }
            return options;
        }
    };

    public RvmLoadOptions() {
        super(FileFormat.RVM_BINARY);
    }

    private boolean centerScene;
    private boolean lookupAttributes = true;
    private String attributePrefix = "rvm:";
    private boolean generateMaterials = true;
    private int cylinderRadialSegments = 16;
    private int dishLongitudeSegments = 12;
    private int dishLatitudeSegments = 8;
    private int torusTubularSegments = 20;
    private int rectangularTorusSegments = 20;

    /**
     * Whether each top-level node is moved by its bounding box centre, so the model sits around the origin.
     */
    public boolean getCenterScene() {
        return centerScene;
    }

    public void setCenterScene(boolean value) {
        this.centerScene = value;
    }

    /**
     * Whether an attribute file beside the RVM file (.att, .attrib or .txt) is read into node properties.
     */
    public boolean getLookupAttributes() {
        return lookupAttributes;
    }

    public void setLookupAttributes(boolean value) {
        this.lookupAttributes = value;
    }

    /**
     * The prefix put before the names of the properties read from the attribute file.
     */
    public String getAttributePrefix() {
        return attributePrefix;
    }

    public void setAttributePrefix(String value) {
        this.attributePrefix = value;
    }

    /**
     * Whether a material is made for each colour index of the primitives.
     */
    public boolean getGenerateMaterials() {
        return generateMaterials;
    }

    public void setGenerateMaterials(boolean value) {
        this.generateMaterials = value;
    }

    /**
     * The number of radial segments of imported cylinders.
     */
    public int getCylinderRadialSegments() {
        return cylinderRadialSegments;
    }

    public void setCylinderRadialSegments(int value) {
        this.cylinderRadialSegments = value;
    }

    /**
     * The number of longitude segments of imported dishes.
     */
    public int getDishLongitudeSegments() {
        return dishLongitudeSegments;
    }

    public void setDishLongitudeSegments(int value) {
        this.dishLongitudeSegments = value;
    }

    /**
     * The number of latitude segments of imported dishes.
     */
    public int getDishLatitudeSegments() {
        return dishLatitudeSegments;
    }

    public void setDishLatitudeSegments(int value) {
        this.dishLatitudeSegments = value;
    }

    /**
     * The number of tubular segments of imported tori.
     */
    public int getTorusTubularSegments() {
        return torusTubularSegments;
    }

    public void setTorusTubularSegments(int value) {
        this.torusTubularSegments = value;
    }

    /**
     * The number of radial segments of imported rectangular tori.
     */
    public int getRectangularTorusSegments() {
        return rectangularTorusSegments;
    }

    public void setRectangularTorusSegments(int value) {
        this.rectangularTorusSegments = value;
    }
}
