/*
 * Represents one named entry of a ZipReader archive together with its recorded size. Its bytes
 * come either from setContent or, when none were set, straight from the archive.
 */
package com.aspose.threed;

import java.io.IOException;

final class ArchiveEntry {
    private ZipReader archive;

    public final String getName() {
        return name;
    }

    private String name;

    public final long getSize() {
        return size;
    }

    private long size;

    private byte[] content;

    public final void setContent(byte[] value) {
        this.content = value;
    }

    ArchiveEntry(ZipReader archive, String name, long size) {
        this.archive = archive;
        this.name = name;
        this.size = size;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * Prefers bytes given to setContent. Otherwise it asks the archive on every call, because the
     * result is never stored in content.
     */
    public final byte[] getContent() throws IOException {
        if (this.content != null) {
            return this.content;
        }
        return this.archive.readEntryData(this.name);
    }
}
