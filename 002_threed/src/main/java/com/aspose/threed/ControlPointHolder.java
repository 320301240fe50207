package com.aspose.threed;

class ControlPointHolder {
    /**
     * Total control points
     */
    PointCollector points;

    //bucket control points
    PointCollector[] pointBuckets;

    public ControlPointHolder(PointCollector points){
        this.points = points;
    }

    /**
     * This constructor stores nothing, so points and pointBuckets stay null.
     */
    public ControlPointHolder(VectorPath vectorPath) {
    }
}
