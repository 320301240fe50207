/*
 * Writes JSON text to an AsciiWriter through a small state machine. beforeValue emits the
 * separator owed before each value and advances state, while open and closeScope push and pop
 * StateFrame records of state, depth and pretty for each object or array. Inside an object, keys
 * and values are alternate writes, a writeString for the key followed by any write for the value.
 * Pretty output breaks lines and indents one tab per depth, except for arrays of known length four
 * or less. write(Object) pairs scopes itself; callers using beginObject or beginArray must call
 * the matching end method.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;

final class JsonWriter implements Closeable
{
    private AsciiWriter output;
    /**
     * Starting at DICT_START means the first top-level value gets no separator; beforeValue then
     * moves to DICT_KEY.
     */
    private WriterState state = WriterState.DICT_START;
    /**
     * Number of open scopes, which writeIndent turns into tabs.
     */
    private int depth;
    /**
     * Holds the enclosing scopes' saved state, depth and pretty, restored on close.
     */
    private java.util.Stack<StateFrame> frames;
    /**
     * pretty applies only to the current scope; prettyByDefault is the constructor setting that
     * each newly opened scope starts from.
     */
    private boolean pretty;
    private boolean prettyByDefault;

    /**
     * START marks a scope with nothing written yet; DICT_KEY means a key was just written,
     * DICT_VALUE a value, ARRAY_ELEMENT at least one element.
     */
    enum WriterState
    {
        DICT_START,
        DICT_KEY,
        DICT_VALUE,
        ARRAY_START,
        ARRAY_ELEMENT;
    }

    /**
     * Value record of one scope's saved state, with equality and hash over all three fields; clone
     * and copyFrom copy the fields.
     */
    final static class StateFrame
        implements Struct, java.io.Serializable
    {
        public WriterState state;
        public int depth;
        public boolean pretty;
        static final long serialVersionUID = 1276015628;

        public StateFrame(WriterState state, int depth, boolean pretty)
        {
            this.state = state;
            this.depth = depth;
            this.pretty = pretty;
        }

        public StateFrame()
        {
        }

        private StateFrame(StateFrame frame1)
        {
            this.state = frame1.state;
            this.depth = frame1.depth;
            this.pretty = frame1.pretty;
        }


        @Override
        public final int hashCode()
        {
            HashCodeBuilder hashBuilder = new HashCodeBuilder();
            hashBuilder.append(this.state);
            hashBuilder.append(this.depth);
            hashBuilder.append(this.pretty);
            return hashBuilder.hashCode();
        }

        @Override
        public final boolean equals(Object other)
        {
            if (!(other instanceof StateFrame))
            {
                return false;
            }

            StateFrame inst = (StateFrame)other;

            if (!PathUtils.isEqual(this.state, inst.state))
                return false;

            if (this.depth != inst.depth)
                return false;

            if (this.pretty != inst.pretty)
                return false;


            return true;
        }

        @Override
        public final Object clone()
        {
            return new StateFrame(this);
        }

        @Override
        public final void copyFrom(Object structToCopyFrom)
        {
            StateFrame inst = (StateFrame)structToCopyFrom;
            StateFrame destinationStruct = this;
            // A null source leaves this frame unchanged.
            if (inst == null)
                return;

            destinationStruct.state = inst.state;
            destinationStruct.depth = inst.depth;
            destinationStruct.pretty = inst.pretty;
        }
    }


    public JsonWriter(Stream stream, boolean pretty)
    {
        try
        {
            this.frames = new java.util.Stack<StateFrame>();
        }
        catch (Exception e) {throw new RuntimeException(e);}
        output = new AsciiWriter(stream);
        prettyByDefault = pretty;
        this.pretty = pretty;
    }


    // Writes the separator that precedes the next value and advances the state
    private void beforeValue() throws java.io.IOException
    {
        // Example for {"a" : 1, "b" : 2}: after the brace, key a moves START to KEY silently, 1
        // gets " : ", key b gets ", " and returns to KEY, and 2 gets " : ".
        switch (state)
        {
            case ARRAY_START:
                state = WriterState.ARRAY_ELEMENT;
                break;
            // Later elements get a comma, then a newline and indent only in a pretty scope.
            case ARRAY_ELEMENT:
                output.write(", ");
                if (pretty)
                {
                    output.newLine();
                    writeIndent();
                }
                break;
            case DICT_START:
                state = WriterState.DICT_KEY;
                break;
            case DICT_KEY:
                output.write(" : ");
                state = WriterState.DICT_VALUE;
                break;
            case DICT_VALUE:
                output.write(", ");
                if (pretty)
                {
                    output.newLine();
                    writeIndent();
                }
                state = WriterState.DICT_KEY;
                break;
        }
    }

    /**
     * Tries nulls, lists and arrays, maps, boxed primitives, then vector and matrix types;
     * anything else throws.
     */
    public final void write(Object obj) throws IOException
    {
        if (obj == null)
        {
            beforeValue();
            output.write("null");
            return;
        }

        // Lists and Java arrays are written element by element with unknown length -1, so they
        // break lines whenever pretty output is on.
        if (obj != null && (obj instanceof java.util.List || obj.getClass().isArray()))
        {
            java.util.List array = obj instanceof java.util.List ? (java.util.List)obj : ArrayConverter.toList(obj);

            JsonWriter self = this;

            // beginArray
            self.beginArray(-1);

            for (int i = 0; i < array.size(); i++)
            {
                JsonWriter jsonWriter = this;
                jsonWriter.write(array.get(i));
            }
            self.closeScope("]");
            return;
        }

        if (obj instanceof java.util.Map)
        {
            java.util.Map dict = (java.util.Map)obj;
            JsonWriter self = this;

            // beginObject
            self.beginObject();

            // Each key is cast to String, so a map with other key types throws ClassCastException.
            for (Object key : dict.keySet())
            {
                String k = (String)key;

                Object value = dict.get(k);

                JsonWriter jsonWriter = this;
                jsonWriter.writeString(k);
                jsonWriter.write(value);
            }
            self.closeScope("}");
            return;
        }

        // primitives
        if (obj instanceof String)
        {
            this.writeString((String)obj);
            return;
        }

        if (obj instanceof Integer)
        {
            this.writeInt((int)obj);
            return;
        }

        if (obj instanceof Double)
        {
            this.writeDouble((double)obj);
            return;
        }

        if (obj instanceof Float)
        {
            this.writeDouble((double)((float)obj));
            return;
        }

        if (obj instanceof Boolean)
        {
            this.writeBoolean((boolean)obj);
            return;
        }

        if (obj instanceof Long)
        {
            // The int cast keeps only the low 32 bits, e.g. 4294967297L is written as 1.
            this.writeInt((int)((long)obj));
            return;
        }

        // vector2 vector3 matrix
        if (obj instanceof Vector2)
        {
            // Vectors go through writeDoubles or writeFloats with their component count, so up to
            // four components stay on one line.
            Vector2 vec = Struct.byVal((Vector2)obj);
            this.writeDoubles(vec.x, vec.y);
            return;
        }
        if (obj instanceof Vector3)
        {
            Vector3 vec = Struct.byVal((Vector3)obj);
            this.writeDoubles(vec.x, vec.y, vec.z);
            return;
        }
        if (obj instanceof Vector4)
        {
            Vector4 vec = Struct.byVal((Vector4)obj);
            this.writeDoubles(vec.x, vec.y, vec.z, vec.w);
            return;
        }

        if (obj instanceof FVector2)
        {
            FVector2 vec = Struct.byVal((FVector2)obj);
            this.writeFloats(vec.x, vec.y);
            return;
        }

        if (obj instanceof FVector3)
        {
            FVector3 vec = Struct.byVal((FVector3)obj);
            this.writeFloats(vec.x, vec.y, vec.z);
            return;
        }

        if (obj instanceof FVector4)
        {
            FVector4 vec = Struct.byVal((FVector4)obj);
            this.writeFloats(vec.x, vec.y, vec.z, vec.w);
            return;
        }

        if (obj instanceof Matrix4)
        {
            Matrix4 matrix = Struct.byVal((Matrix4)obj);
            this.writeDoubles(matrix.toArray());
            return;
        }

        if (obj instanceof Matrix3)
        {
            Matrix3 matrix = Struct.byVal((Matrix3)obj);
            this.writeDoubles(matrix.toArray());
            return;
        }

        if (obj instanceof FMatrix4)
        {
            FMatrix4 matrix = Struct.byVal((FMatrix4)obj);
            this.writeFloats(matrix.m00, matrix.m01, matrix.m02, matrix.m03, matrix.m10, matrix.m11, matrix.m12, matrix.m13, matrix.m20, matrix.m21, matrix.m22, matrix.m23, matrix.m30, matrix.m31, matrix.m32, matrix.m33);
            return;
        }

        if (obj instanceof Matrix3)
        {
            Matrix3 matrix = Struct.byVal((Matrix3)obj);
            this.writeDoubles(matrix.toArray());
            return;
        }

        // Reached by any type not matched above, such as Short or Character.
        throw new UnsupportedOperationException("Object's type " + obj.getClass() + "is not supported");
    }

    /**
     * Passes the real length so short arrays stay inline while 9- or 16-element matrices break
     * lines when pretty.
     */
    private void writeDoubles(double... values) throws IOException
    {
        JsonWriter self = this;

        // beginArray
        self.beginArray(values.length);
        for (int i = 0; i < values.length; i++)
        {
            this.writeDouble(values[i]);
        }
        self.closeScope("]");
    }

    private void writeFloats(float... values) throws IOException
    {
        JsonWriter self = this;

        // beginArray
        self.beginArray(values.length);

        for (int i = 0; i < values.length; i++)
        {
            // Each float is widened to double before printing, e.g. 0.1f prints as
            // 0.10000000149011612.
            this.writeDouble((double)values[i]);
        }
        self.closeScope("]");
    }

    public final void writeString(String s) throws java.io.IOException
    {
        // The separator is written before the null check, so a null string still counts as a value
        // or key.
        beforeValue();
        if (s == null)
        {
            output.write("null");
            return;
        }

        output.write('"');
        for (int i = 0;  i < s.length(); i++)
        {
            char ch = s.charAt(i);
            // Only quote, backslash, backspace, newline, carriage return and tab are escaped; all
            // other characters, control characters included, go out unchanged.
            switch (ch)
            {
                case '"':
                    output.write("\\\"");
                    break;
                case '\\':
                    output.write("\\\\");
                    break;

                case '\b':
                    output.write("\\b");
                    break;
                case '\n':
                    output.write("\\n");
                    break;
                case '\r':
                    output.write("\\r");
                    break;
                case '\t':
                    output.write("\\t");
                    break;
                default:
                    output.write(ch);
                    break;
            }
        }
        output.write('"');
    }

    public final void writeInt(int i) throws java.io.IOException
    {
        beforeValue();
        output.write(Integer.toString(i));
    }

    public final void writeDouble(double d) throws java.io.IOException
    {
        beforeValue();
        // Double.toString gives forms such as 1.0 or 1.0E10.
        output.write(Double.toString(d));
    }

    public final void writeBoolean(boolean b) throws java.io.IOException
    {
        beforeValue();
        output.write(b ? "true" : "false");
    }

    /**
     * Pushes the state that beforeValue already advanced, so the enclosing scope resumes at the
     * right step after close.
     */
    private void open(String s, WriterState state, boolean pretty) throws java.io.IOException
    {
        output.write(s);
        this.frames.push(new StateFrame(this.state, depth, this.pretty));
        this.state = state;
        this.depth++;
        this.pretty = pretty;
        if (this.pretty)
        {
            output.newLine();
            writeIndent();
        }
    }

    /**
     * The restored frame supplies depth, so the decrement here is replaced by the saved value; no
     * newline comes before the closing bracket.
     */
    private void closeScope(String s) throws java.io.IOException
    {
        this.depth--;
        output.write(s);
        // Popping with no open scope throws EmptyStackException, so every close must match an
        // earlier open.
        StateFrame frame = this.frames.pop();
        state = frame.state;
        depth = frame.depth;
        pretty = frame.pretty;
    }

    private void writeIndent() throws java.io.IOException
    {
        for (int i = 0; i < this.depth; i++)
        {
            output.write('\t');
        }
    }

    /**
     * The brace is itself a value of the enclosing scope, so its separator is written first.
     */
    public final void beginObject() throws java.io.IOException
    {
        beforeValue();
        open("{", WriterState.DICT_START, prettyByDefault);
    }

    public final void endObject() throws java.io.IOException
    {
        closeScope("}");
    }

    public final void beginArray(int length) throws java.io.IOException
    {
        beforeValue();
        // Example: with pretty on, beginArray(3) stays on one line while beginArray(5) or -1
        // breaks lines.
        open("[", WriterState.ARRAY_START, prettyByDefault && (length == -1 || length > 4));
    }

    public final void endArray() throws java.io.IOException
    {
        closeScope("]");
    }

    @Override
    public final void close() throws java.io.IOException
    {
        // Only the AsciiWriter is closed here; open scopes are not closed first.
        output.close();
    }
}
