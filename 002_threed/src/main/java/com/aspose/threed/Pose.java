package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Pose} defines the Binding Matrix of a group of control points in a mesh.
 */
public class Pose extends A3DObject {
    private PoseType poseType = PoseType.BIND_POSE;

    /**
     * Represents the type of the pose.
     */
    public PoseType getPoseType() {
        return poseType;
    }

    public void setPoseType(PoseType value) {
        this.poseType = value;
    }

    /**
     * List of bone pose
     */
    private ArrayList<BonePose> bonePoses;

    /**
     * Returns the pose's own list, so changes to it change the pose.
     */
    public List<BonePose> getBonePoses() {
        return this.bonePoses;
    }

    public Pose(String name) {
        super(name);
        try {
            // Every constructor runs here, so a new pose starts as SNAPSHOT, not the BIND_POSE of
            // the field initializer.
            this.poseType = PoseType.SNAPSHOT;
            bonePoses = new ArrayList<BonePose>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Pose() {
        this("");
    }

    /**
     * Entries are appended without checking for duplicates, so adding the same node twice gives
     * two bone poses.
     */
    public void addBonePose(Node node, Matrix4 matrix, boolean localMatrix) {
        BonePose bonePose = new BonePose();
        bonePose.setNode(node);
        bonePose.setMatrix(matrix);
        bonePose.setLocal(localMatrix);
        this.bonePoses.add(bonePose);
    }

    /**
     * Add link between bone node and it's pose matrix.
     *
     * @param node   the bone node
     * @param matrix bone pose
     */
    public void addBonePose(Node node, Matrix4 matrix) {
        // The matrix is recorded as non-local.
        addBonePose(node, matrix, false);
    }
}
