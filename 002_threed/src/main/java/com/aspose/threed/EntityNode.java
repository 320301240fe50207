/*
 * Ties a source node to an entity: renaming the node renames the entity too, and when the parent
 * is a MeshElement, build registers the entity against that element's node after the base build.
 */
package com.aspose.threed;

class EntityNode extends SourceNode
{
    protected Entity entity;

    public EntityNode(String nameOrNull)
    {
        super(nameOrNull);
    }

    @Override
    public final void setName(String value)
    {
        super.setName(value);
        this.entity.setName(value);
    }

    @Override
    public void build(MayaCommandImporter builder)
    {
        super.build(builder);
        if (this.getParent() instanceof MeshElement)
        {
            MeshElement elem;
            Node node = (elem = (MeshElement) this.getParent()).getNode();
            builder.getInfo().addEntity(node, this.entity);
        }
    }
}
