/*
 * Holds the ParamBinding that a texture reference was looked up to.
 */
package com.aspose.threed;

final class ParamRef {
    public ParamRef(ParamBinding binding, String texcoord) {
        this.binding = binding;
    }

    ParamBinding binding;
}
