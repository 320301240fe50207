/*
 * Names four solve outcomes: NONE, CONVERGED, OFF_AXIS and PARALLEL; no behavior of its own.
 */
package com.aspose.threed;

enum SolveStatus {
    NONE,
    CONVERGED,
    OFF_AXIS,
    PARALLEL
}
