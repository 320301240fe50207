package com.aspose.threed;

/**
 * Represent the type of Pose
 */
public enum PoseType {
    /**
     * The pose represents a bind pose
     */
    BIND_POSE,
    /**
     * The pose represents a moment pose
     */
    SNAPSHOT
}
