package com.aspose.threed;

/**
 * Constants name how a track fills values between keyframes, and their order fixes each ordinal.
 */
public enum Interpolation {
    /**
     * Hints the animation track the value of keyframe is constant for the period of time.
     */
    CONSTANT,
    /**
     * Hints the animation track the value of keyframe is interpolated linear between keyframes.
     */
    LINEAR,
    /**
     * Hints the animation track interpolate the value of keyframes using Bezier curve.
     */
    BEZIER,
    /**
     * Hints the animation track interpolate the value of keyframes using B-Spline.
     */
    B_SPLINE,
    /**
     * Hints the animation track interpolate the value of keyframes using Cardinal Spline.
     */
    CARDINAL_SPLINE,
    /**
     * Hints the animation track interpolate the value of keyframes using Kochanek Bartels Splines (also called TCB Splines).
     */
    TCB_SPLINE
}
