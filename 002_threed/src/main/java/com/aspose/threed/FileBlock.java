/*
 * Records one block header of a .blend file: its four-byte code as name, data size, entry count,
 * old memory address, SDNA struct index and the file offset where its data starts. Blocks compare
 * by address, so a sorted list supports range lookup by pointer.
 */
package com.aspose.threed;

final class FileBlock implements java.lang.Comparable {
    private int size;
    private int count;
    private long address;
    private int dnaIndex;
    private long fileOffset;
    private String name;

    /**
     * total size of the block data in bytes
     */
    public final int getSize() {
        return size;
    }

    /**
     * count of entries
     */
    public final int getCount() {
        return count;
    }

    public final long getAddress() {
        return address;
    }

    /**
     * SDNA struct index
     */
    public final int getDnaIndex() {
        return dnaIndex;
    }

    public final long getFileOffset() {
        return fileOffset;
    }

    public FileBlock(String name, int size, int count, long address,
                     int dnaIndex, long fileOffset) {
        this.name = name;
        this.size = size;
        this.count = count;
        this.address = address;
        this.dnaIndex = dnaIndex;
        this.fileOffset = fileOffset;
    }

    @Override
    public final String toString() {
        // Shows the name, the address range start~end and the count; size is zero-extended before
        // it is added.
        return String.format("%s: %s~%s * %s", name, address, address + (0xFFFFFFFFL & size), count);
    }

    @Override
    public final int compareTo(Object o) {
        FileBlock other = (FileBlock) o;
        return Long.compare(address, other.address);
    }
}
