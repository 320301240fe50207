/*
 * Lists seven sampler kinds, including depth, rectangle and sampler-state variants.
 */
package com.aspose.threed;

enum SamplerType {
    SAMPLER1D,
    SAMPLER2D,
    SAMPLER3D,
    SAMPLERCUBE,
    SAMPLERDEPTH,
    SAMPLERRECT,
    SAMPLER_STATES;
}
