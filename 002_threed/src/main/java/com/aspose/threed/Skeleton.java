package com.aspose.threed;

// Summary:
//     Helper to show skeleton while editing;
/** * Helper to show skeleton while editing;  */
public  class Skeleton extends Entity {

    private double size;

    /**
     * Node attribute size
     * @return 
     */
    public double getSize() {
        return size;
    }

    public void setSize(double value) {
        this.size = value;
    }

    private SkeletonType type = SkeletonType.SKELETON;

    public SkeletonType getType() {
        return type;
    }

    public void setType(SkeletonType value) {
        this.type = value;
    }

    public Skeleton() {
        this("");
    
    }

    public Skeleton(String name, SkeletonType type) {
        this(name);
        setType(type);
    }

    public Skeleton(String name) {
        super(name);
                        // New skeletons default to size 100 and type SKELETON. Neither setter
                        // checks its value.
                        this.setSize(100);
    }
}
