/*
 * One render pass of a view resource, filled by U3dViewResourceReader and written back by
 * U3dViewResourceWriter.
 */
package com.aspose.threed;

final class U3dRenderPass {
    int lowerBound;
    int upperBound;
    FVector4 position;
    float offset;
    float tolerance;
    String name;

    /**
     * Name defaults to empty, not null.
     */
    public U3dRenderPass() {
        name = "";
        lowerBound = 0;
        upperBound = 1;
        position = new FVector4();
        tolerance = 1e3f;
    }
}
