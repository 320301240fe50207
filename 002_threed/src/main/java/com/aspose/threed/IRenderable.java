package com.aspose.threed;

/**
 * Implementations must define an ordering against any IRenderable, not only their own type.
 */
public interface IRenderable extends Comparable<IRenderable> {
    /**
     * Render this object using the given renderer under the coordination of given node
     * @param node Node that is used as the coordination
     * @param renderer Renderer that is used to do the rendering action
     */
    void render(Node node, Renderer renderer);
}
