/*
 * Reader that ignores every block it is given.
 */
package com.aspose.threed;

final class NoOpListener implements U3dBlockReader
{


    @Override
    public final void load(U3dLoadContext context, PropertyGroup group)
    {

    }
}
