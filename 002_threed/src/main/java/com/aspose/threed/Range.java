package com.aspose.threed;

/**
 * A layer offset: min is the time offset, max the time scale.
 */
final class Range {
    private double min;
    private double max;

    public Range(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double value) {
        min = value;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double value) {
        max = value;
    }

    public boolean isUnit() {
        return min == 0.0 && max == 1.0;
    }
}
