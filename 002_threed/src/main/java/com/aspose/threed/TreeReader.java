/*
 * Decodes a binary tree of named entries from a DataReader into an ObjectIdMap. The stream holds a
 * count of id-keyed subtrees, each preceded by its varint id, followed by the root's own tree.
 * Each node stores key-to-blob data and named children, laid out depth-first in preorder. The
 * stack-based walk, the depth limit of 1000 and the length checks against the remaining bytes keep
 * malformed input from recursing deeply or allocating large buffers.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

final class TreeReader
{
    final static class Frame
    {
        public FileEntry parent;
        public FileEntry node;
        public int depth;
        public Frame(FileEntry parent, FileEntry node, int depth)
        {
            this.parent = parent;
            this.node = node;
            this.depth = depth;
        }
    }
    /**
     * Counts are read as unsigned, so a negative varint is treated as a very large count. Reading
     * then fails on exhausted input instead of skipping the loop.
     */
    public final ObjectIdMap read(DataReader s) throws DataFormatException
    {
        int objectCount = DracoHeader.readVarInt(s);
        ObjectIdMap root = new ObjectIdMap();
        for (int i = 0; i < Integer.toUnsignedLong(objectCount); ++i)
        {
            int objectId = DracoHeader.readVarInt(s);
            FileEntry entry = new FileEntry();
            readNodes(s, entry);
            root.map.put(objectId, entry);
        }
        readNodes(s, root);
        return root;
    }

    private void readNodes(DataReader s, FileEntry root) throws DataFormatException
    {
        ArrayList<Frame> stack = new ArrayList<Frame>();
        stack.add(new Frame(null, root, 0));
        while (!stack.isEmpty())
        {
            // Only the first frame carries a node. Each child frame carries only its parent, and
            // the child's name and entry are read from the stream when the frame is popped.
            // Because the stack pops the newest frame first, a whole subtree is consumed before
            // its next sibling. A repeated name replaces the earlier child.
            Frame f = stack.get(stack.size() - 1);
            stack.remove(stack.size() - 1);
            FileEntry entry = f.node;
            if (f.parent != null)
            {
                if (f.depth > 1000)
                    throw new DataFormatException();
                String name = readString(s);
                if (name == null)
                    throw new DataFormatException();
                entry = new FileEntry();
                f.parent.children.put(name, entry);
            }
            if (entry == null)
                throw new DataFormatException();
            int dataCount = DracoHeader.readVarInt(s);
            for (int i = 0; i < Integer.toUnsignedLong(dataCount); ++i)
            {
                readBlob(s, entry);
            }
            int childCount = DracoHeader.readVarInt(s);
            // Every child needs at least one byte, so a count larger than the remaining bytes
            // cannot be valid and is rejected before any frames are pushed.
            if (Integer.toUnsignedLong(childCount) > s.remaining())
            {
                throw new DataFormatException();
            }
            for (int i = 0; i < Integer.toUnsignedLong(childCount); ++i)
            {
                // Children of the starting node stay at depth 0, and each level below adds one.
                stack.add(new Frame(entry, null, f.parent != null ? (f.depth + 1) : f.depth));
            }
        }
    }

    private void readBlob(DataReader s, FileEntry entry) throws DataFormatException
    {
        String key = readString(s);
        if (key == null)
            throw new DataFormatException();
        int length = DracoHeader.readVarInt(s);
        // A zero-length blob is rejected, and a later blob with the same key overwrites the
        // earlier one.
        if (length == 0 || Integer.toUnsignedLong(length) > s.remaining())
            throw new DataFormatException();
        byte[] blob = new byte[length];
        if (!s.tryRead(blob, blob.length))
            throw new DataFormatException();
        entry.data.put(key, blob);
    }

    private static String readString(DataReader s) throws DataFormatException
    {
        int length = DracoHeader.readVarInt(s);
        // Returns null rather than throwing, so callers decide the error. A zero length yields an
        // empty string.
        if (Integer.toUnsignedLong(length) > s.remaining())
            return null;
        byte[] buf = new byte[length];
        if (!s.tryRead(buf, buf.length))
            return null;
        return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(buf)).toString();
    }
}
