package com.aspose.threed;

import java.io.Closeable;
import java.io.IOException;

/**
 * This class designed to provide the low-level rendering control.
 */
@Deprecated
public class ManualEntity extends Entity implements Closeable {
    /**
     * Return the render group of this entity, default is {@code RenderQueueGroupId.BACKGROUND}
     *
     * @return the render queue group id, default is BACKGROUND.
     */
    public RenderQueueGroupId getRenderGroup() {
        return renderGroup;
    }

    /**
     * Set the render group of this entity.
     *
     * @param value render queue group id.
     */
    public void setRenderGroup(RenderQueueGroupId value) {
        renderGroup = value;
    }

    /**
     * Only the protected constructor keeps this BACKGROUND default; the public constructors set
     * their own group.
     */
    private RenderQueueGroupId renderGroup = RenderQueueGroupId.BACKGROUND;

    /**
     * Get the render priority of this entity.
     *
     * @return priority value of this entity
     */
    public int getRenderPriority() {
        return renderPriority;
    }

    /**
     * Set the render priority of this entity.
     *
     * @param value the entity priority value to set
     */
    public void setRenderPriority(int value) {
        renderPriority = value;
    }

    private int renderPriority;

    public RenderState getRenderState() {
        return renderState;
    }

    public void setRenderState(RenderState value) {
        renderState = value;
    }

    private RenderState renderState;

    public ShaderProgram getShader() {
        return shader;
    }

    public void setShader(ShaderProgram value) {
        shader = value;
    }

    private ShaderProgram shader;

    public IVertexBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public void setVertexBuffer(IVertexBuffer value) {
        vertexBuffer = value;
    }

    private IVertexBuffer vertexBuffer;

    public IIndexBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public void setIndexBuffer(IIndexBuffer value) {
        indexBuffer = value;
    }

    private IIndexBuffer indexBuffer;

    public DrawOperation getDrawOperation() {
        return drawOperation;
    }

    public void setDrawOperation(DrawOperation value) {
        drawOperation = value;
    }

    /**
     * The public constructors always overwrite this POINTS default.
     */
    private DrawOperation drawOperation = DrawOperation.POINTS;

    protected ManualEntity() {
    }

    /**
     * Uses the MAIN group with priority 0, not the BACKGROUND field default.
     */
    public ManualEntity(RenderState renderState, ShaderProgram shader, IVertexBuffer vb, IIndexBuffer ib, DrawOperation drawOperation) {
        this(RenderQueueGroupId.MAIN, 0, renderState, shader, vb, ib, drawOperation);
    }

    /**
     * Builds an entity with no index buffer; close skips a null index buffer.
     */
    public ManualEntity(RenderState renderState, ShaderProgram shader, IVertexBuffer vb, DrawOperation drawOperation) {
        this(RenderQueueGroupId.MAIN, 0, renderState, shader, vb, null, drawOperation);
    }

    public ManualEntity(RenderQueueGroupId id, int renderPriority, RenderState renderState, ShaderProgram shader, IVertexBuffer vb, IIndexBuffer ib, DrawOperation drawOperation) {
        this.setRenderGroup(id);
        this.setRenderPriority(renderPriority);
        this.setRenderState(renderState);
        this.setShader(shader);
        this.setVertexBuffer(vb);
        this.setIndexBuffer(ib);
        this.setDrawOperation(drawOperation);
    }

    @Override
    public void close() throws IOException {
        // A null render state marks this entity as already closed, so a second call to close does
        // nothing.
        if (this.getRenderState() == null)
            return;
        this.getRenderState().close();
        // The vertex buffer is closed without a null check, so it must be set whenever the render
        // state is set.
        this.getVertexBuffer().close();
        if (this.getIndexBuffer() != null)
            this.getIndexBuffer().close();
        // Clearing the render state here is what turns later close calls into no-ops. The shader
        // is only dropped, never closed here.
        this.setRenderState(null);
        this.setShader(null);
        this.setVertexBuffer(null);
        this.setIndexBuffer(null);
    }
}
