/*
 * Loads a block whose type was registered by an extension header. Only one extension name is
 * accepted, and for it a string and an int are read and ignored. Any other name fails the import
 * with ImportException.
 */
package com.aspose.threed;

final class ExtensionBlockReader extends NodeLoaderBase implements U3dBlockReader
{
    private ExtensionHeader block;
    
    public ExtensionBlockReader(final ExtensionHeader block) {
        this.block = block;
    }
    
    @Override
    public final void load(final U3dLoadContext u3dLoadContext, final PropertyGroup list) throws ImportException {
        if (!"RHAdobeMeshResource".equals(this.block.name)) {
            throw new ImportException(String.format("The U3D data contains a unsupported extension block %s.", this.block.name));
        }
        final U3dBinaryReader binaryReader = u3dLoadContext.header.openReader(list);
        binaryReader.readString();
        binaryReader.readInt();
    }
}
