/*
 * A view resource: the shared resource fields plus its render passes.
 */
package com.aspose.threed;

final class U3dViewResource extends U3dResource {
    U3dRenderPass[] renderPasses;

    public U3dViewResource() {
        this.renderPasses = new U3dRenderPass[0];
    }
}
