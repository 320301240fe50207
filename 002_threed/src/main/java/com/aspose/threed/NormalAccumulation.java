/*
 * Three constants naming ways normals can be accumulated; the enum itself carries no behavior.
 */
package com.aspose.threed;

enum NormalAccumulation
{
    NORMALIZE,
    ADDITIVE,
    TOTAL_ONE
}
