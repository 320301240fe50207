package com.aspose.threed;

import java.util.UUID;

final class ObjectHeader {
    public int size;

    public int flags;

    public UUID guid;

    public long offset;
}
