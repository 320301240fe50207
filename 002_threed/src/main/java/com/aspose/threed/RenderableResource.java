package com.aspose.threed;

/**
 * Base Renderable resource
 */
public abstract class RenderableResource extends RenderResource {
    /**
     * A single instance shared by every user, created when this class is initialized.
     */
    static final RenderableResource DEFAULT = new hy();

    /**
     * Renderable resource can emit RenderQueue items which can be sent to the Renderer instance.
     *
     * @param sender   The node which this resource belongs to.
     * @param renderer The renderer instance which will render the resulting RenderItem.
     */
    public abstract void prepareRenderQueue(Node sender, Renderer renderer);
}
