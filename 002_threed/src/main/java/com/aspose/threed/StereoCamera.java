package com.aspose.threed;

/**
 *     Stereo Camera type, it locationType: kCameraTypeStereo (mStereoLeftCameraName, mStereoRightCameraName)
 */
class StereoCamera extends Camera {
    private Camera left;

    /**
     * Gets the left camera.
     * @return Left camera.
     */
    public final Camera getLeft() {
        return this.left;
    }

    /**
     * Sets the left camera.
     * @param value Left camera.
     */
    public final void setLeft(Camera value) {
        {Camera[] _output = new Camera[1];
            _output[0] = this.left;
            this.assignCamera(_output, value);
            this.left = _output[0];
        };
    }

    private Camera right;

    /**
     * Gets the right camera.
     * @return Right camera.
     */
    public final Camera getRight() {
        return this.right;
    }

    /**
     * Sets the right camera.
     * @param value Right camera.
     */
    public final void setRight(Camera value) {
        {Camera[] _output1 = new Camera[1];
            _output1[0] = this.right;
            this.assignCamera(_output1, value);
            this.right = _output1[0];
        };
    }

    /**
     * storage is a one-element out slot, so the same helper serves both left and right. The
     * previous camera's back-reference is cleared before the new one is linked, and passing null
     * simply detaches the current camera.
     */
    private void assignCamera(Camera[] storage, Camera camera) {
        if (storage[0] != null) {
            storage[0].stereoCamera = null;
        }
        storage[0] = camera;
        if (storage[0] != null) {
            storage[0].stereoCamera = this;
        }
    }

    public StereoCamera(String name) {
        super(name);
        SolveStatus solveStatus = SolveStatus.NONE;
    }
}
