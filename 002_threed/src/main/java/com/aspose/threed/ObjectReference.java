/*
 * Plain record holding a UUID, a long offset, int flags and a JtElement.
 */
package com.aspose.threed;

import java.util.UUID;

final class ObjectReference
{
    public UUID uuid;
    public long offset;
    public int flags;
    public JtElement owner;
}
