package com.aspose.threed;

final class U3dMaterialResourceReader extends NodeLoaderBase implements U3dBlockReader
{

    @Override
    public final void load(U3dLoadContext context, PropertyGroup pg)
    {
        // Fields are read in stream order: name, index, four vectors, two floats. Reordering them
        // shifts every later read.
        U3dBinaryReader PipelineFault = context.header.openReader(pg);
        VertexData desc = new VertexData();
        desc.name = PipelineFault.readString();
        desc.index = PipelineFault.readInt();
        desc.position.copyFrom(new Vector3(PipelineFault.readVector3()));
        desc.normal.copyFrom(new Vector3(PipelineFault.readVector3()));
        desc.tangent.copyFrom(new Vector3(PipelineFault.readVector3()));
        desc.texCoord.copyFrom(new Vector3(PipelineFault.readVector3()));
        desc.weight = PipelineFault.readFloat();
        desc.scale = PipelineFault.readFloat();
        // Stored in materialResourcesByName under the name just read.
        context.materialResourcesByName.put(desc.name, desc);
    }
}
