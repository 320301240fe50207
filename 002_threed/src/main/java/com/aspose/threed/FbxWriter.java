/*
 * Defines the emitting calls a concrete FBX writer must supply and builds property helpers on top
 * of them. Every writeProperty overload runs beginNode, writes its value or values, and then runs
 * endProperty. beginProperty runs beginNode and returns a Closeable whose close calls endProperty,
 * so a try-with-resources block pairs the two, and the same scope object is returned for every
 * call.
 */
package com.aspose.threed;

import java.io.Closeable;
import java.io.IOException;

abstract class FbxWriter implements Closeable {

    /**
     * A Closeable whose close ends the current block through endBlock on the writer it was created
     * for.
     */
    static final class NodeEndScope implements Closeable {
        private FbxWriter writer;

        public NodeEndScope(FbxWriter writer) {
            this.writer = writer;
        }

        @Override
        public final void close() throws IOException {
            this.writer.endBlock();
        }
    }

    /**
     * Shared by all beginProperty calls on one writer, so closing it twice calls endProperty
     * twice.
     */
    static final class PropertyEndScope implements Closeable {
        private FbxWriter writer;

        public PropertyEndScope(FbxWriter writer) {
            this.writer = writer;
        }

        @Override
        public final void close() throws IOException {
            writer.endProperty();
        }
    }

    private PropertyEndScope propertyScope;

    public FbxWriter() {
        new NodeEndScope(this);
        this.propertyScope = new PropertyEndScope(this);
    }

    /**
     * The default writes nothing; only an override produces output.
     */
    public void writeComment(String comment) throws IOException {

    }

    public abstract void beginNode(String name) throws IOException;

    public abstract void beginBlock() throws IOException;

    public abstract void writeString(String value) throws IOException;

    public abstract void writeInt(int value) throws IOException;

    public abstract void writeShort(short value) throws IOException;

    public abstract void writeLong(long value) throws IOException;

    public abstract void writeChar(char value) throws IOException;

    public abstract void writeDouble(double value) throws IOException;

    public abstract void writeFloat(float value) throws IOException;

    public abstract void writeArray(Object value) throws IOException;

    public abstract void writeBytes(byte[] value) throws IOException;

    public abstract void endBlock() throws IOException;

    public abstract void endProperty() throws IOException;

    /**
     * Must be paired with closing the returned scope, which ends the property begun here.
     */
    public final Closeable beginProperty(String name) throws IOException {
        this.beginNode(name);
        return this.propertyScope;
    }

    public final void writeValue(Object value) throws IOException {
        // null is written as an empty string. Other values are matched by exact class against
        // Integer, Long, Short, String, Double and Float, and anything else, such as Boolean, Byte
        // or an array, throws UnsupportedOperationException.
        if (value == null) {
            writeString("");
        } else if (value.getClass() == int.class || value.getClass() == Integer.class) {
            this.writeInt((Integer) value);
        } else if (value.getClass() == long.class || value.getClass() == Long.class) {
            this.writeLong((Long) value);
        } else if (value.getClass() == short.class || value.getClass() == Short.class) {
            this.writeShort((Short) value);
        } else if (value.getClass() == long.class || value.getClass() == Long.class) {
            this.writeLongValue((Long) value);
        } else if (value.getClass() == String.class) {
            this.writeString((String) value);
        } else if (value.getClass() == double.class || value.getClass() == Double.class) {
            this.writeDouble((Double) value);
        } else if (value.getClass() == float.class || value.getClass() == Float.class) {
            this.writeFloat((Float) value);
        } else {
            throw new UnsupportedOperationException(new StringBuilder("Unsupported attribute type ")
                    .append(value.getClass()).toString());
        }
    }

    /**
     * Each value goes through writeValue, so nulls become empty strings and an unsupported type
     * throws after beginNode has already run. Java picks this overload for zero arguments, for two
     * or more, or for an explicit Object array; a single argument of any other kind resolves to
     * one of the typed overloads below.
     */
    public final void writeProperty(String name, Object... values) throws IOException {
        this.beginNode(name);
        for (int i = 0; i < values.length; ++i)
            this.writeValue(values[i]);
        this.endProperty();
    }

    /**
     * A float argument also lands here through widening, while a short or byte argument lands on
     * the int overload.
     */
    public final void writeProperty(String name, double value) throws IOException {
        this.beginNode(name);
        this.writeDouble(value);
        this.endProperty();
    }

    public final void writeProperty(String name, long value) throws IOException {
        this.beginNode(name);
        this.writeLong(value);
        this.endProperty();
    }

    public final void writeProperty(String name, char value) throws IOException {
        this.beginNode(name);
        this.writeChar(value);
        this.endProperty();
    }

    public final void writeProperty(String name, int value) throws IOException {
        this.beginNode(name);
        this.writeInt(value);
        this.endProperty();
    }

    public final void writeProperty(String name, String value) throws IOException {
        this.beginNode(name);
        if (value == null)
            this.writeString("");
        else
            this.writeString(value);
        this.endProperty();
    }

    public final void writeProperty(String name, byte[] value) throws IOException {
        this.beginNode(name);
        this.writeBytes(value);
        this.endProperty();
    }

    /**
     * Any single object that has no more specific overload, including a boxed Integer or a
     * primitive array such as int[], is written through writeArray rather than writeValue.
     */
    public final void writeProperty(String name, Object value) throws IOException {
        this.beginNode(name);
        this.writeArray(value);
        this.endProperty();
    }

    @Override
    public abstract void close() throws IOException;

    public abstract void writeLongValue(long value) throws IOException;
}
