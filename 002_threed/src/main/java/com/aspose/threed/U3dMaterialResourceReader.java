package com.aspose.threed;

final class U3dMaterialResourceReader extends NodeLoaderBase implements U3dBlockReader
{

    @Override
    public final void load(U3dLoadContext context, PropertyGroup pg)
    {
        // Fields are read in stream order: name, attributes, four vectors, two floats. Reordering them
        // shifts every later read.
        U3dBinaryReader reader = context.header.openReader(pg);
        U3dMaterialResource desc = new U3dMaterialResource();
        desc.name = reader.readString();
        desc.attributes = reader.readInt();
        desc.ambient.copyFrom(new Vector3(reader.readVector3()));
        desc.diffuse.copyFrom(new Vector3(reader.readVector3()));
        desc.specular.copyFrom(new Vector3(reader.readVector3()));
        desc.emissive.copyFrom(new Vector3(reader.readVector3()));
        desc.reflectivity = reader.readFloat();
        desc.opacity = reader.readFloat();
        // Stored in materialResourcesByName under the name just read.
        context.materialResourcesByName.put(desc.name, desc);
    }
}
