/*
 * Plain mutable record of size, length, GUID and offset, with no behavior.
 */
package com.aspose.threed;

import java.util.UUID;

final class ObjectHeader {
    public int size;

    public int length;

    public UUID guid;

    public long offset;
}
