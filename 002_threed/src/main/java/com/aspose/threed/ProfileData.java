package com.aspose.threed;

class ProfileData {
    /**
     * Total control points
     */
    PointCollector points;

    //bucket control points
    PointCollector[] pointBuckets;

    public ProfileData(PointCollector points){
        this.points = points;
    }

    /**
     * This constructor stores nothing, so points and pointBuckets stay null.
     */
    public ProfileData(VectorPath vectorPath) {
    }
}
