/*
 * Reads a .blend file's block table and SDNA type catalog, then turns pointer-addressed struct
 * data into objects through a subclass's readStruct. readFile must run first: it parses the
 * header, records each block's old address and file offset, builds the ElementMapper from the DNA1
 * block, and sorts blocks by address. Later calls resolve a stored pointer with findBlock's binary
 * search, seek the shared reader to the matching file offset in sliceBlock, and read struct-sized
 * or whole-block slices. resolveObject caches each resolved address in pointerIndex, whose values
 * index the parallel objects list, so a repeated pointer yields the same object.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Parses the block structure of a .blend file.
 */
abstract class BlendFileParser {
    /**
     * Supplied by the subclass before readFile; every slice read here seeks it, so its position
     * changes with each call.
     */
    protected EndianBinaryReader reader;
    private Charset charset;
    /**
     * Sorted by old address at the end of readFile; findBlock's binary search depends on that
     * order.
     */
    private ArrayList<FileBlock> blocks;
    /**
     * Null until the DNA1 block is read; resolveObject, readBlockData and forEachEntry index its
     * nodes by a block's SDNA index.
     */
    protected ElementMapper dna;
    protected boolean littleEndian;
    protected boolean is64Bit;
    /**
     * A slot holds null while its object is being built, which is how cyclic pointers are
     * detected; slot numbers come from pointerIndex.
     */
    private ArrayList<Object> objects;
    /**
     * Maps an old memory address to its slot in objects.
     */
    private HashMap<Long, Integer> pointerIndex;

    /**
     * Provides access to a SDNA-ElementMapper.
     */
    public final ElementMapper getDna() {
        return dna;
    }

    public BlendFileParser() {
        try {
            charset = StandardCharsets.UTF_8;
            blocks = new ArrayList<FileBlock>();
            objects = new ArrayList<Object>();
            pointerIndex = new HashMap<Long, Integer>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the file header, the SDNA and the table of file blocks.
     */
    public final void readFile() throws java.io.IOException {
        // Expects the reader on the pointer-size byte of the header: '-' means 8-byte pointers,
        // any other byte means 4-byte pointers.
        this.is64Bit = reader.readByte() == '-';
        // 'v' selects little-endian; the reader is configured before any multi-byte value is read.
        this.littleEndian = reader.readByte() == 'v';
        var versionDigits = ByteSlice.of(new byte[3]);
        var code = ByteSlice.of(new byte[4]);
        reader.setLittleEndian(littleEndian);
        reader.setWideLengths(is64Bit);
        reader.readInto(versionDigits);
        // The digits are ASCII, so "279" gives major 2 and minor 7*10+9 = 79.
        new Version(versionDigits.byteAt(0) - 48,
                (versionDigits.byteAt(1) - 48) * 10 + (versionDigits.byteAt(2) - 48));
        this.dna = null;
        while (true) {
            // Each block header is a four-byte code, data length, old address (4 or 8 bytes), SDNA
            // index and entry count; pos is where the block's data starts.
            reader.readInto(code);
            int length = reader.readInt();
            long oldAddress = reader.readOffset();
            int sdnaIndex = reader.readInt();
            int count = reader.readInt();
            long pos = reader.position();
            // ENDB ends the table and its data is not read.
            if (ByteSlice.compareBytes(code, "ENDB") == 0) {
                break;
            } else if (ByteSlice.compareBytes(code, "DNA1") == 0) {
                var tag = ByteSlice.of(new byte[4]);
                reader.readInto(tag);
                if (ByteSlice.compareBytes(tag, "SDNA") != 0) {
                    throw new ImportException(ErrorMessages.getString7());
                }
                reader.readInto(tag);
                if (ByteSlice.compareBytes(tag, "NAME") != 0) {
                    throw new ImportException(ErrorMessages.getString7());
                }
                // A count larger than the block's byte length cannot fit in it, so it is rejected
                // before an array of that size is allocated.
                int amount = checkCount(reader.readInt(), length);
                String[] names = new String[amount];
                for (int i = 0; i < amount; i++) {
                    names[i] = reader.readNullTerminatedString();
                }
                // Each SDNA section starts on a four-byte boundary of the file position.
                skipPadding();
                reader.readInto(tag);
                if (ByteSlice.compareBytes(tag, "TYPE") != 0) {
                    throw new ImportException(ErrorMessages.getString7());
                }
                amount = checkCount(reader.readInt(), length);
                TypeInfo[] typeInfos = new TypeInfo[amount];
                for (int i = 0; i < amount; i++) {
                    typeInfos[i] = new TypeInfo();
                    typeInfos[i].name = reader.readNullTerminatedString();
                }
                skipPadding();
                reader.readInto(tag);
                if (ByteSlice.compareBytes(tag, "TLEN") != 0) {
                    throw new ImportException(ErrorMessages.getString7());
                }
                // TLEN holds one 16-bit size per TYPE entry in the same order, so it reuses the
                // TYPE count.
                for (int i = 0; i < amount; i++) {
                    typeInfos[i].setSize(reader.readShort());
                }
                skipPadding();
                reader.readInto(tag);
                if (ByteSlice.compareBytes(tag, "STRC") != 0) {
                    throw new ImportException(ErrorMessages.getString7());
                }
                amount = checkCount(reader.readInt(), length);
                StructInfo[] nodes = new StructInfo[amount];
                // Scratch buffer shared by all fields; it doubles when a name has more dimensions
                // than it holds, and each field gets its own exact-length copy.
                int[] dims = new int[10];
                // read struct definitions
                for (int i = 0; i < amount; i++) {
                    // Each STRC entry is a struct type index and a field count, followed by a type
                    // index and a name index for each field.
                    int typeIndex = reader.readShort();
                    int fieldCount = checkCount(reader.readShort(), length);
                    checkIndex(typeIndex, typeInfos.length);
                    TypeInfo referTypeInfo = typeInfos[typeIndex];
                    DnaField[] fields = new DnaField[fieldCount];
                    // Offsets are the running sum of the preceding field sizes with no alignment
                    // added, and the final sum becomes the struct size.
                    int fieldOffset = 0;
                    for (int j = 0; j < fieldCount; j++) {
                        int fieldtypeIndex = reader.readShort();
                        int fieldNameIndex = reader.readShort();
                        checkIndex(fieldtypeIndex, typeInfos.length);
                        checkIndex(fieldNameIndex, names.length);
                        // no dims, store only one field
                        int flag = 0;
                        int fieldSize = typeInfos[fieldtypeIndex].getSize();
                        String name = names[fieldNameIndex];
                        // pointer
                        if (name.charAt(0) == '*' || name.startsWith("(*")) {
                            fieldSize = (reader.isWideLengths() ? 8 : 4);
                            flag = 1;
                        }
                        int[] localDims = null;
                        if (name.endsWith("]")) {
                            // array, extract dimensions
                            int numDims = 0;
                            // possible formats: name[2], name[2][3], name[2][3][4], ...
                            // thus, first ocurrence of '[' marks name end offset
                            int start = name.indexOf('[');
                            // The base name keeps any leading '*', so "*mtex[18]" is stored as
                            // "*mtex" with a size of 18 pointers, 144 bytes in a 64-bit file.
                            String baseName = name.substring(0, start + 0);
                            int numElements = 1;
                            int end;
                            do {
                                end = name.indexOf(']', start + 1);
                                String str = name.substring(start + 1, (start + 1) + ((end - start)
                                        - 1));
                                // For "mat[4][4]" the loop reads 4 and then 4, giving numElements
                                // 16; with a 4-byte float type the field is 64 bytes. A
                                // non-numeric dimension throws NumberFormatException.
                                int dim = Integer.parseInt(str);
                                if (dim < 0) {
                                    throw new ImportException(ErrorMessages.getString7());
                                }
                                if (numDims == dims.length) {
                                    dims = Arrays.copyOf(dims, dims.length * 2);
                                }
                                dims[numDims++] = dim;
                                numElements *= dim;
                            } while ((start = end + 1) < name.length());
                            // Bit 2 is what makes DnaField keep the dimensions.
                            flag |= 2;
                            fieldSize *= numElements;
                            name = baseName;
                            localDims = new int[numDims];
                            System.arraycopy(dims, 0, localDims, 0, numDims);
                        }
                        fields[j] = new DnaField(name, typeInfos[fieldtypeIndex], fieldSize,
                                fieldOffset, flag, localDims);
                        fieldOffset += fieldSize;
                    }
                    nodes[i] = new StructInfo(i, referTypeInfo, fields, fieldOffset);
                }
                this.dna = new ElementMapper(nodes);
            } else {
                // Any other block becomes a FileBlock named by its decoded code, with pos as its
                // file offset.
                String key = charset.decode(ByteBuffer.wrap(code.data, code.getOffset(), code.getLength()))
                        .toString();
                FileBlock block = new FileBlock(key, length, count, oldAddress, sdnaIndex, pos);
                blocks.add(block);
                ByteSlice.compareBytes(code, "GLOB");
            }
            // Seeking by the declared length skips whatever a branch left unread, so the next
            // header is found at the right place.
            reader.seek(pos + length);
        }
        // Sorting by address enables findBlock's binary search.
        Collections.sort(blocks);
    }

    /**
     * Rejects negative counts and counts above limit with an ImportException.
     */
    private static int checkCount(int count, int limit) throws java.io.IOException {
        if (count < 0 || count > limit) {
            throw new ImportException(ErrorMessages.getString7());
        }
        return count;
    }

    private static void checkIndex(int index, int length) throws java.io.IOException {
        if (index < 0 || index >= length) {
            throw new ImportException(ErrorMessages.getString7());
        }
    }

    /**
     * Consumes bytes until the position is a multiple of four; at position 13 it reads three
     * bytes.
     */
    private void skipPadding() throws java.io.IOException {
        while ((reader.position() & 3) != 0) {
            reader.readByte();
        }
    }

    /**
     * Find first block with the given SDNA index.
     */
    public final FileBlock getBlock(int index) {
        // Linear scan in address order, so when several blocks share an SDNA index the
        // lowest-addressed one is returned; null if none matches.
        for (FileBlock block : blocks) {
            if (block.getDnaIndex() == index) {
                return block;
            }
        }
        return null;
    }

    public final double readDouble(DnaField f, ByteSlice data) {
        // The field's type size chooses between float and double; a 4-byte float is widened.
        if (f.getType().getSize() == 4) {
            return Float.intBitsToFloat(EntityRecord.readInt(f.slice(data), 0, littleEndian));
        } else if (f.getType().getSize() == 8) {
            return Double.longBitsToDouble(EntityRecord.readLong(f.slice(data), 0, littleEndian));
        } else {
            throw new IllegalStateException();
        }
    }

    public final int readInt(DnaField f, ByteSlice data) {
        int typeSize = f.getType().getSize();
        // One- and two-byte values are zero-extended, so a byte 0xFF gives 255; any other size is
        // read as a signed 32-bit int from the field's start.
        if (typeSize == 1) {
            return data.byteAt(f.getOffset()) & 0xFF;
        } else if (typeSize == 2) {
            return EntityRecord.readShort(f.slice(data), 0, littleEndian) & 0xFFFF;
        } else {
            return EntityRecord.readInt(f.slice(data), 0, littleEndian);
        }
    }

    public static Vector3 readVector3(DnaField f, ByteSlice data) {
        int[] dims = f.getDims();
        // Only a one-dimensional array of exactly three elements is accepted; three consecutive
        // 4-byte floats are read from the field offset.
        if (null == dims || dims.length != 1 || dims[0] != 3) {
            throw new UnsupportedOperationException("Unsupported blender vector3 type");
        }
        var vec = new Vector3();
        int offset = f.getOffset();
        vec.x = EntityRecord.readFloat(data, offset);
        vec.y = EntityRecord.readFloat(data, offset + 4);
        vec.z = EntityRecord.readFloat(data, offset + 8);
        return vec;
    }

    public static Matrix4 readMatrix4(DnaField f, ByteSlice data) {
        int[] dims = f.getDims();
        // Only [4][4] arrays are accepted; the sixteen consecutive floats fill the matrix row by
        // row, with m00..m03 from the first 16 bytes.
        if (null == dims || dims.length != 2 || dims[0] != 4 || dims[1] != 4) {
            throw new UnsupportedOperationException("Unsupported blender matrix type");
        }
        var mat = new Matrix4();
        int offset = f.getOffset();
        mat.m00 = EntityRecord.readFloat(data, offset);
        mat.m01 = EntityRecord.readFloat(data, offset + 4);
        mat.m02 = EntityRecord.readFloat(data, offset + 8);
        mat.m03 = EntityRecord.readFloat(data, offset + 12);
        mat.m10 = EntityRecord.readFloat(data, offset + 16);
        mat.m11 = EntityRecord.readFloat(data, offset + 20);
        mat.m12 = EntityRecord.readFloat(data, offset + 24);
        mat.m13 = EntityRecord.readFloat(data, offset + 28);
        mat.m20 = EntityRecord.readFloat(data, offset + 32);
        mat.m21 = EntityRecord.readFloat(data, offset + 36);
        mat.m22 = EntityRecord.readFloat(data, offset + 40);
        mat.m23 = EntityRecord.readFloat(data, offset + 44);
        mat.m30 = EntityRecord.readFloat(data, offset + 48);
        mat.m31 = EntityRecord.readFloat(data, offset + 52);
        mat.m32 = EntityRecord.readFloat(data, offset + 56);
        mat.m33 = EntityRecord.readFloat(data, offset + 60);
        return mat;
    }

    public final String readString(DnaField f, ByteSlice data) {
        // The string's capacity is the field's first array dimension, such as 66 for char
        // name[66].
        return decodeString(data, f.getOffset(), f.getDims()[0]);
    }

    public final String decodeString(ByteSlice data, int offset, int length) {
        // Text ends at the first zero byte inside the window; with no zero byte the whole length
        // is decoded as UTF-8.
        for (int len = 0; len < length; len++) {
            if (data.byteAt(offset + len) == 0) {
                length = len;
                break;
            }
        }
        return charset.decode(ByteBuffer.wrap(data.subSlice(offset, length).data, data.subSlice(offset, length)
                .getOffset(), data.subSlice(offset, length).getLength())).toString();
    }

    public final long readPointer(DnaField f, ByteSlice data) {
        // A missing field reads as the null address 0.
        if (f == null) {
            return 0;
        }
        return readValueAt(f.getOffset(), data);
    }

    public final long readValueAt(int start, ByteSlice data) {
        long oldAddress = 0;
        // An empty slice, such as ByteSlice.EMPTY from an unresolved pointer, reads as 0.
        if (0 == data.getLength()) {
            return oldAddress;
        }
        if (is64Bit) {
            oldAddress = EntityRecord.readLong(data, start, littleEndian);
        } else {
            int v = EntityRecord.readInt(data, start,
                    littleEndian);
            // 32-bit pointers are zero-extended, so 0x80000000 becomes 2147483648 rather than a
            // negative value.
            oldAddress = (0xFFFFFFFFL) & v;
        }
        return oldAddress;
    }

    public final Object readObject(ByteSlice data) throws java.io.IOException {
        // Reads a pointer stored at the very start of data and resolves it in the same way as
        // readObjectField.
        long pointer = 0;
        if (is64Bit) {
            pointer = EntityRecord.readLong(data, 0, littleEndian);
        } else {
            int ptr32 = EntityRecord.readInt(data, 0, littleEndian);
            pointer = 0xFFFFFFFFL & ptr32;
        }
        return resolveObject(pointer);
    }

    protected final Object readObjectField(DnaField f, ByteSlice data) throws java.io.IOException {
        long address = readPointer(f, data);
        return resolveObject(address);
    }

    /**
     * Returns the block whose range [address, address + size) contains the address. With blocks at
     * 0x1000 (size 0x100) and 0x2000 (size 0x40), 0x1010 returns the first and 0x1200 returns
     * null.
     */
    protected final FileBlock findBlock(long address) {
        int l = 0;
        int r = blocks.size();
        while (l < r) {
            int mid = (l + r) / 2;
            FileBlock block = blocks.get(mid);
            if (address < block.getAddress()) {
                r = mid;
            } else {
                if (address < block.getAddress() + block.getSize()) {
                    return block;
                } else {
                    l = mid + 1;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the placeholder at index; -1 means the object is not tracked. A subclass that calls
     * this with the idx given to readStruct before resolving nested pointers lets a cycle back to
     * the same address return the partly built object instead of throwing.
     */
    protected final <T> T setObject(int index, T value) {
        if (index != -1) {
            objects.set(index, value);
        }
        return value;
    }

    private Object resolveObject(long address) throws java.io.IOException {
        Integer[] outAddr = new Integer[1];
        // Address 0 is the null pointer.
        if (address == 0) {
            return null;
        }
        if (PathUtils.tryGet(pointerIndex, address, outAddr)) {
            int idx = outAddr[0] == null ? 0 : outAddr[0].intValue();
            // A null slot means this address is still inside its own readStruct call, which is a
            // cyclic reference.
            if (objects.get(idx) == null) {
                throw new IllegalStateException(
                        "Object referenced by pointer is under initializing.");
            }
            return objects.get(idx);
        }
        FileBlock block = findBlock(address);
        // Addresses outside every block resolve to null and are not cached.
        if (block == null) {
            return null;
        }
        int idx = objects.size();
        // placeholder, so that cyclic references to this address are detected
        objects.add(null);
        pointerIndex.put(address, idx);
        var currentStruct = dna.nodes[block.getDnaIndex()];
        // Reads only one struct's worth of bytes starting at the pointed address, even when the
        // block holds several entries.
        var rawdata = sliceBlock(block, address, currentStruct.getSize());
        var obj = readStruct(currentStruct, rawdata, idx);
        objects.set(idx, obj);
        return obj;
    }

    protected abstract Object readStruct(StructInfo struct, ByteSlice data, int idx) throws java.io
            .IOException;

    /**
     * Returns struct-sized bytes at the address, or EMPTY for a null or unknown pointer, without
     * creating or caching an object.
     */
    protected final ByteSlice readBlockData(long address) throws java.io.IOException {
        if (address == 0) {
            return ByteSlice.EMPTY;
        }
        FileBlock block = findBlock(address);
        if (block == null) {
            return ByteSlice.EMPTY;
        }
        var currentStruct = dna.nodes[block.getDnaIndex()];
        return sliceBlock(block, address, currentStruct.getSize());
    }

    protected final ByteSlice readFieldData(DnaField field, ByteSlice data) throws java.io.IOException {
        long ptr = readPointer(field, data);
        if (ptr == 0) {
            return ByteSlice.EMPTY;
        }
        return readBlockData(ptr);
    }

    /**
     * The file position is the block's file offset plus the distance into the block: address
     * 0x5010 in a block at 0x5000 whose data starts at 1200 seeks to 1216. This moves the shared
     * reader.
     */
    private ByteSlice sliceBlock(FileBlock block, long address, int length) throws java.io.IOException {
        long diff = address - block.getAddress();
        this.reader.seek((int) diff + block.getFileOffset());
        return reader.readSegment(length);
    }

    public final int forEachFieldEntry(DnaField field, ByteSlice data, BlendEntryVisitor nodeVisitor)
            throws java.io.IOException {
        // A null pointer returns -1 without calling the visitor.
        long ptr = readPointer(field, data);
        if (ptr == 0) {
            return -1;
        }
        return forEachEntry(ptr, nodeVisitor);
    }

    public final int forEachEntry(long address, BlendEntryVisitor nodeVisitor) throws java.io.IOException {
        FileBlock block = findBlock(address);
        if (block == null) {
            // An unresolved address still calls the visitor once, with an empty slice, index -1
            // and no struct.
            nodeVisitor.visit(ByteSlice.EMPTY, -1, null);
            return -1;
        }
        var rawdata = sliceBlock(block, address, block.getSize());
        // Entries are equal slices of the block, so 96 bytes with count 8 gives 12 bytes each;
        // they are visited in order with their index and the block's struct.
        var eleSize = block.getSize() / block.getCount();
        var node = dna.nodes[block.getDnaIndex()];
        for (int i = 0; i < block.getCount(); i++) {
            nodeVisitor.visit(rawdata.subSlice(i * eleSize, eleSize), i, node);
        }
        return block.getCount();
    }
}
