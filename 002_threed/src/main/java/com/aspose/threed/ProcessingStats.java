package com.aspose.threed;

/**
 * Size (MB) and estimated processing time (s) of the last file loaded or saved.
 */
final class ProcessingStats {
    private static final ProcessingStats INSTANCE = new ProcessingStats();
    private double fileSize;
    private int estimatedTime;

    static ProcessingStats getInstance() {
        return INSTANCE;
    }

    void setFileSize(double value) {
        this.fileSize = value;
    }

    void setEstimatedTime(int value) {
        this.estimatedTime = value;
    }
}
