/*
 * Serializes animation nodes as FBX "AnimationLayer" objects. On export, the layer's bind points
 * and sub animations are connected to it. On import, unnamed bind point and animation node
 * children are attached back to the layer, and any other link goes to the base handling.
 */
package com.aspose.threed;

/**
 * Handles "AnimationLayer" objects: animation nodes, whose bind points (curve nodes) and sub
 * animations connect to them.
 */
final class LayerHandler extends ObjectSerializer<AnimationNode>
{
    public LayerHandler()
    {
        super(AnimationNode.class, "AnimationLayer", "", "AnimLayer");
    }

    @Override
    protected String getHeaderName(AnimationNode layer, TypeKey typeKey)
    {
        return "";
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new AnimationNode(name);
    }

    @Override
    protected void addConnections(ExportContext context, AnimationNode layer)
    {
        // Base connections come first, then each child is connected with the child first and the
        // layer second.
        super.addConnections(context, layer);
        for (BindPoint bindPoint : layer.getBindPoints())
            context.connect(bindPoint, layer);
        for (AnimationNode sub : layer.getSubAnimations())
            context.connect(sub, layer);
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, AnimationNode layer, String objectName)
    {
        // Only links without an object name are taken here; a bind point gets the layer as owner
        // before joining the list.
        if (objectName == null && child instanceof BindPoint)
        {
            ((BindPoint) child).owner = layer;
            layer.getBindPoints().add((BindPoint) child);
        }
        else if (objectName == null && child instanceof AnimationNode)
            layer.getSubAnimations().add((AnimationNode) child);
        else
            super.linkObjectsTyped(reader, child, propertyName, layer, objectName);
    }
}
