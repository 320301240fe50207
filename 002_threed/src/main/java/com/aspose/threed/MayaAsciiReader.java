/*
 * Reads a Maya ASCII stream into a scene by tokenizing it and turning each statement into a
 * MayaCommand that the inherited processCommand applies, then calls initNodes once the stream
 * ends. importInto drives the loop. readCommand gathers arguments and flags against the
 * CommandSpec found in the registry, and readValue parses typed data by dispatching on a type name
 * to the read helpers below. All helpers share one Lexer, and those that look ahead use pushToken
 * to put back a token they do not take. Malformed input goes to fail, and unknown data types are
 * logged and yield null.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

final class MayaAsciiReader extends MayaCommandImporter implements Importer
{
    /**
     * Created for each importInto call over the context stream as UTF-8; every read helper pulls
     * from it.
     */
    private Lexer tokenizer;
    /**
     * Maps command names to CommandSpec; readCommand rejects any name with no spec.
     */
    private CommandTable commandRegistry;
    private Logger logger;

    public MayaAsciiReader(CommandTable commandRegistry)
    {
        this.commandRegistry = commandRegistry;
    }

    /**
     * Load 3D scene data from the specified stream and store it in the scene object.
     */
    @Override
    public final void importInto(ImportContext context) throws IOException
    {
        // scene and info are inherited fields, set before any command is read.
        this.scene = context.getScene();
        this.logger = Logger.getInstance();
        this.tokenizer = new Lexer(context.getStream(), StandardCharsets.UTF_8);
        this.info = context.createDocument();
        Token token;
        // Stops at a token of type -1, the same type that readCommand stops at and that peekToken
        // fails on.
        while ((token = this.tokenizer.nextToken()).getType() != -1)
        {
            MayaCommand cmd;
            // setAttr is read with an argument limit of 1, so only the attribute path becomes an
            // argument: for setAttr path 5, readCommand pushes the 5 back for readValue.
            if (Token.contains(token, "setAttr"))
            {
                cmd = this.readCommand("setAttr", 1);
                ObjectPath path = ObjectPath.compile(cmd.getArgs().get(0).toString());
                String dataType = "";
                Object[] args = new Object[1];
                // The raw path text in argument 0 is replaced by the compiled ObjectPath before
                // processCommand receives the command.
                cmd.getArgs().set(0, path);
                // The -typ flag wins. Without it the type comes from currentNode.getTypeName for
                // the path, and with neither, dataType stays empty and readValue takes its untyped
                // branch.
                if (CollectionUtils.tryGetValue(cmd.getFlags(), "-typ", args))
                {
                    Object tagValue;
                    dataType = (tagValue = args[0]).toString();
                }
                else if (this.currentNode != null)
                {
                    dataType = this.currentNode.getTypeName(path);
                }
                // A type-4 token right after the path means no value follows, so the command keeps
                // the path alone.
                if (!this.consumeTokenType(4))
                {
                    // A path whose last segment is an int[] or Integer[] asks readValue for a list
                    // rather than a single value in the untyped, two-component and three-component
                    // cases.
                    boolean isArray = path.size() > 0 && (path.getSegment(path.size() - 1) instanceof int[] || path.getSegment(path.size() - 1) instanceof Integer[]);
                    Object arg = this.readValue(dataType, isArray);
                    cmd.getArgs().add(arg);
                    // Everything left before the type-4 token, including flags written after the
                    // value, is skipped one token at a time; peekToken calls fail if input ends
                    // first.
                    while (!this.consumeTokenType(4))
                    {
                        this.peekToken();
                    }
                }
            }
            else
            {
                // Any other statement starts with its command name, and -1 lets readCommand take
                // any number of arguments up to the terminator.
                String commandName = token.getText();
                cmd = this.readCommand(commandName, -1);
            }
            this.processCommand(cmd);
        }
        // Runs once, after every command in the stream has been processed.
        this.initNodes();
    }

    /**
     * Builds a MayaCommand from tokens up to the terminator or, when maxArgs >= 0, up to the first
     * plain token past the limit. Type-1 tokens are flags. A flag found in the spec is stored
     * under the spec's name with a value parsed by readValue when the spec gives a value type, and
     * flags marked as a set gather their repeated values in an ArrayList. Every other token
     * becomes a text argument.
     */
    private MayaCommand readCommand(String commandName, int maxArgs) throws IOException
    {
        CommandSpec spec = this.commandRegistry.findSpec(commandName);
        // One-element arrays serve as out parameters for CollectionUtils.tryGetValue.
        PropertyInfo[] info = new PropertyInfo[1];
        Object[] re = new Object[1];
        // The spec is checked before any further token is read, so an unsupported name throws with
        // the stream positioned just past the name.
        if (spec == null)
        {
            throw new UnsupportedOperationException(String.format("Unsupported maya command `%s`", commandName));
        }
        MayaCommand cmd = new MayaCommand();
        cmd.setName(commandName);
        Token p;
        while (true)
        {
            if ((p = this.tokenizer.nextToken()).getType() == 4)
            {
                // The terminator is left for the caller only when the argument limit was reached
                if (maxArgs >= 0 && cmd.getArgs().size() >= maxArgs)
                {
                    this.tokenizer.pushToken(p);
                }
                return cmd;
            }
            if (p.getType() == 1)
            {
                String flag = p.getText();
                if (!CollectionUtils.tryGetValue(spec.getFlagMap(), flag, info))
                {
                    // No value is read for an unknown flag, so any value it takes is picked up on
                    // the next pass as a plain argument.
                    cmd.getFlags().put(p.getText(), null);
                    continue;
                }
                PropertyInfo flagInfo;
                // Results are keyed by the spec's name for the flag, not by the text as written.
                String realFlag = (flagInfo = info[0]).getName();
                Object value = flagInfo.getValue() == null ? null : this.readValue(flagInfo.getValue(), false);
                if (flagInfo.isFlagSet())
                {
                    ArrayList<Object> arr;

                    // A repeated set flag appends to the list created on its first occurrence, so
                    // two occurrences with values 1 and 2 give [1, 2].
                    if (CollectionUtils.tryGetValue(cmd.getFlags(), realFlag, re))
                    {
                        Object o;
                        arr = (o = re[0]) instanceof ArrayList ? (ArrayList<Object>) o : null;
                    }
                    else
                    {
                        arr = new ArrayList<>();
                        cmd.getFlags().put(realFlag, arr);
                    }
                    arr.add(value);
                }
                else
                {
                    // A plain flag given twice keeps only its last value.
                    cmd.getFlags().put(realFlag, value);
                }
            }
            else
            {
                // Reached at end of input or on a plain token beyond the limit; both cases push
                // the token back below so the caller sees it.
                if (p.getType() == -1 || (maxArgs >= 0 && cmd.getArgs().size() >= maxArgs))
                {
                    break;
                }
                cmd.getArgs().add(p.getText());
            }
        }
        this.tokenizer.pushToken(p);
        return cmd;
    }

    /**
     * Parses one value of the named Maya data type and returns it boxed. The Java type depends on
     * the name: int[] for short2 and long3, CurveData for indexed double2 or double3 lists, and
     * String[] for stringArray. A name it does not handle is logged and gives null without
     * consuming any token.
     */
    private Object readValue(String typeName, boolean isArray) throws IOException
    {
        if ("string".equals(typeName))
        {
            return this.readString();
        }
        else if ("".equals(typeName))
        {
            //No type
            //yes
            //no
            //nan
            //(float|float)
            Token tok;
            // Word tokens yes, no and nan give true, false and NaN; any other word fails the
            // numeric check below and reaches the unexpected-token error.
            if ((tok = this.tokenizer.nextToken()).getType() == 0)
            {
                if (Token.contains(tok, "yes"))
                {
                    return true;
                }
                else if (Token.contains(tok, "no"))
                {
                    return false;
                }
                else if (Token.contains(tok, "nan"))
                {
                    return Double.NaN;
                }
            }
            if (tok.getType() == 3)
            {
                // In the indexed case, numbers are taken until a type-4 token, which is pushed
                // back for importInto, so 1 2 3 followed by the terminator gives a WeightList of
                // three values.
                if (isArray)
                {
                    WeightList arr = new WeightList();
                    do
                    {
                        arr.append(ValueHelpers.parseDouble(tok.getText()));
                    } while ((tok = this.peekToken()).getType() != 4);
                    this.tokenizer.pushToken(tok);
                    return arr;
                }
                return ValueHelpers.parseDouble(tok.getText());
            }
            throw new ImportException(ErrorMessages.unexpectedToken());
        }
        else if ("int".equals(typeName))
        {
            int i;
            return i = this.readInt();
        }
        else if ("double".equals(typeName) || "float".equals(typeName))
        {
            // double is also read at float precision, so the result is a Float in both cases.
            float f;
            return f = this.readFloat();
        }
        else if ("short2".equals(typeName))
        {
            int[] res = new int[2];
            res[0] = this.readInt();
            res[1] = this.readInt();
            return res;
        }
        else if ("long3".equals(typeName))
        {
            int[] res = new int[3];
            res[0] = this.readInt();
            res[1] = this.readInt();
            res[2] = this.readInt();
            return res;
        }
        else if ("double2".equals(typeName) || "float2".equals(typeName))
        {
            // The indexed form reads x, y pairs until the type-4 token, which is pushed back for
            // importInto.
            if (isArray)
            {
                CurveData vec;
                vec = CurveData.ofVector2(10);
                while (true)
                {
                    Token tok;
                    if ((tok = this.tokenizer.nextToken()).getType() == 4)
                    {
                        this.tokenizer.pushToken(tok);
                        break;
                    }
                    else
                    {
                        // The looked-at token is returned so that readFloat takes it as the next
                        // coordinate.
                        this.tokenizer.pushToken(tok);
                    }
                    vec.addFloats2(this.readFloat(), this.readFloat());
                }
                return vec;
            }
            float x = this.readFloat();
            float y = this.readFloat();
            return new Vector2(x, y);
        }
        else if ("double3".equals(typeName) || "float3".equals(typeName))
        {
            if (isArray)
            {
                CurveData vec;
                vec = CurveData.ofVector3(10);
                while (true)
                {
                    Token tok;
                    if ((tok = this.tokenizer.nextToken()).getType() == 4)
                    {
                        this.tokenizer.pushToken(tok);
                        break;
                    }
                    else
                    {
                        this.tokenizer.pushToken(tok);
                    }
                    vec.addFloats3(this.readFloat(), this.readFloat(), this.readFloat());
                }
                return vec;
            }
            float x = this.readFloat();
            float y = this.readFloat();
            float z = this.readFloat();
            return new Vector3(x, y, z);
        }
        else if ("boolean".equals(typeName))
        {
            Token tk;
            // The token is consumed. A word token is true only for yes, and a numeric token gives
            // Token.doesNotContain with "0", so 0 reads as false.
            if ((tk = this.peekToken()).getType() == 0)
            {
                return Token.contains(tk, "yes");
            }
            else if (tk.getType() == 3)
            {
                return Token.doesNotContain(tk, "0");
            }
            else
            {
                this.fail();
            }
            return false;
        }
        else if ("stringArray".equals(typeName))
        {
            String[] res;
            // The declared count is read first. The array starts at no more than 1024 slots and
            // grows only as strings are actually read, so a large count does not force a large
            // allocation before its data appears.
            int count = this.readCount();
            res = new String[initialCapacity(count)];
            for (int i = 0; i < count; i++)
            {
                if (i == res.length)
                {
                    res = Arrays.copyOf(res, grow(res.length, count));
                }
                res[i] = this.readString();
            }
            return res;
        }
        else if ("componentList".equals(typeName))
        {
            return this.readComponentList();
        }
        else if ("doubleArray".equals(typeName) || "floatArray".equals(typeName))
        {
            double[] res;
            int count = this.readCount();
            // Same capped start and growth as stringArray; float values are widened to double.
            res = new double[initialCapacity(count)];
            for (int i = 0; i < count; i++)
            {
                if (i == res.length)
                {
                    res = Arrays.copyOf(res, grow(res.length, count));
                }
                res[i] = this.readFloat();
            }
            return res;
        }
        else if ("Int32Array".equals(typeName))
        {
            int count = this.readCount();
            int[] res;
            res = new int[initialCapacity(count)];
            for (int i = 0; i < count; i++)
            {
                if (i == res.length)
                {
                    res = Arrays.copyOf(res, grow(res.length, count));
                }
                res[i] = this.readInt();
            }
            return res;
        }
        else if ("vectorArray".equals(typeName) || "fltPointArray".equals(typeName))
        {
            // vectorArray and fltPointArray hold three floats per point; pointArray below holds
            // four.
            return this.readPointArray(3);
        }
        else if ("matrix".equals(typeName))
        {
            return this.readMatrix();
        }
        else if ("polyFaces".equals(typeName))
        {
            return this.readPolyFaces();
        }
        else if ("dataPolyComponent".equals(typeName))
        {
            // Two word tokens and then one numeric token, returned as their text.
            String s1 = this.expectTokenType(0).getText();
            String s2 = this.expectTokenType(0).getText();
            String s3 = this.expectTokenType(3).getText();
            return new String[]{s1, s2, s3};
        }
        else if ("mesh".equals(typeName))
        {
            return this.readMesh();
        }
        else if ("nurbsCurve".equals(typeName))
        {
            return this.readNurbsCurve();
        }
        if ("nurbsSurface".equals(typeName))
        {
            return this.readNurbsSurface();
        }
        if ("dataReferenceEdits".equals(typeName))
        {
            // dataReferenceEdits is kept as a single string.
            return this.readString();
        }
        if ("lattice".equals(typeName))
        {
            return this.readLattice();
        }
        if ("attributeAlias".equals(typeName))
        {
            return this.readAttributeMap();
        }
        if ("nurbsTrimface".equals(typeName))
        {
            return this.readTrimFace();
        }
        if ("pointArray".equals(typeName))
        {
            return this.readPointArray(4);
        }
        // Nothing has been consumed here, so for setAttr the value tokens are left to importInto's
        // skip loop.
        this.logger.warn(String.format("Unsupported data type `%s`", typeName));
        return null;
    }

    /**
     * Consumes a boolean and an int and returns null.
     */
    private Object readTrimFace() throws IOException
    {
        this.readBoolean();
        this.readInt();
        return null;
    }

    /**
     * Reads a count, then that many component strings, into ComponentRange values. The prefix
     * picks the kind: f[ gives 1, vtx[ and any unlisted prefix give 0, and e[, pt[ and cv[ give 2.
     * The brackets hold either start:end or a single index, so f[2:5] gives (1, 2, 5) and vtx[7]
     * gives (0, 7, 7). A string with no [ keeps -1 for both bounds, as does one with a colon but
     * no closing ].
     */
    private Object readComponentList() throws IOException
    {
        ComponentRange[] array;
        int count = this.readCount();
        array = new ComponentRange[initialCapacity(count)];
        for (int i = 0; i < count; i++)
        {
            if (i == array.length)
            {
                array = Arrays.copyOf(array, grow(array.length, count));
            }
            String p = this.readString();
            int type = 0;
            int start = -1, end = -1;
            if (p.startsWith("f["))
            {
                type = 1;
            }
            else if (p.startsWith("vtx["))
            {
                type = 0;
            }
            else if (p.startsWith("e["))
            {
                type = 2;
            }
            else if (p.startsWith("pt["))
            {
                type = 2;
            }
            else if (p.startsWith("cv["))
            {
                type = 2;
            }
            int begin, middle, last;
            if ((begin = p.indexOf('[')) != -1)
            {
                if ((middle = p.indexOf(':', begin + 1)) != -1)
                {
                    if ((last = p.indexOf(']', middle + 1)) != -1)
                    {
                        start = ValueHelpers.parseInt(p.substring(begin + 1, begin + 1 + (middle - begin - 1)), 0);
                        end = ValueHelpers.parseInt(p.substring(middle + 1, middle + 1 + (last - middle - 1)), 0);
                    }
                }
                else if ((last = p.indexOf(']', middle + 1)) != -1)
                {
                    end = start = ValueHelpers.parseInt(p.substring(begin + 1, begin + 1 + (last - begin - 1)), 0);
                }
            }
            array[i] = new ComponentRange(type, start, end);
        }
        return array;
    }

    /**
     * Reads a type-8 token, then key and value strings joined by type-10 tokens until a type-9
     * token. A type-10 token also separates entries, so 8 a 10 b 10 c 10 d 9 gives {a=b, c=d}, and
     * 8 9 gives an empty map. A repeated key keeps its last value.
     */
    private Object readAttributeMap() throws IOException
    {
        HashMap<String, String> map = new HashMap<String, String>();
        this.expectTokenType(8);
        while (!this.consumeTokenType(9))
        {
            if (map.size() > 0)
            {
                this.expectTokenType(10);
            }
            String key = this.readString();
            this.expectTokenType(10);
            map.put(key, this.readString());
        }
        return map;
    }

    /**
     * Consumes three ints, a point count and that many three-float points, then returns null; a
     * count of zero or less reads no points.
     */
    private Object readLattice() throws IOException
    {
        this.readInt();
        this.readInt();
        this.readInt();
        int x = this.readInt();
        for (int i = 0; i < x; i++)
        {
            this.readVector3();
        }
        return null;
    }

    /**
     * With an xform keyword, the matrix is built from the transform fields that follow in a fixed
     * order. Otherwise sixteen numbers are read as the matrix elements.
     */
    private Object readMatrix() throws IOException
    {
        if (this.findNode("xform"))
        {
            Vector3 scaling = new Vector3(this.readVector3());
            Vector3 rotation = new Vector3(this.readVector3());
            int rotationOrder = this.readInt();
            FVector3 translation = this.readVector3();
            float pivotX, pivotY, pivotZ;
            pivotX = this.readFloat();
            pivotY = this.readFloat();
            pivotZ = this.readFloat();
            FVector3 rotationPivot = this.readVector3();
            FVector3 rotationOffset = this.readVector3();
            FVector3 scalePivot = this.readVector3();
            FVector3 scaleOffset = this.readVector3();
            float objectVisibility = this.readFloat();
            FVector3 inheritsTransform = this.readVector3();
            float transformCheck = this.readFloat();
            FVector3 shearing = this.readVector3();
            FVector3 rotateAxis = this.readVector3();
            // Scale, then rotation, then translation are composed with ComposeOrder.PREPEND; a
            // rotation order outside 0 to 5 adds no rotation.
            TransformBuilder builder = new TransformBuilder(ComposeOrder.PREPEND);
            builder.scale(scaling);
            switch(rotationOrder)
            {
                case 0: /// XYZ euler angle rotation
                    builder.rotateDegree(rotation, RotationOrder.XYZ);
                    break;
                case 1: /// YZX euler angle rotation
                    builder.rotateDegree(rotation, RotationOrder.YZX);
                    break;
                case 2: /// ZXY euler angle rotation
                    builder.rotateDegree(rotation, RotationOrder.ZXY);
                    break;
                case 3: /// XZY euler angle rotation
                    builder.rotateDegree(rotation, RotationOrder.XZY);
                    break;
                case 4: /// YXZ euler angle rotation
                    builder.rotateDegree(rotation, RotationOrder.YXZ);
                    break;
                case 5: /// ZYX euler angle rotation
                    builder.rotateDegree(rotation, RotationOrder.ZYX);
                    break;
            }
            builder.translate(new Vector3(translation));
            return builder.getMatrix();
        }
        else
        {
            // Sixteen floats, widened to double, are passed to the Matrix4 constructor in the
            // order they were read.
            double[] matrix = new double[16];
            for (int i = 0; i < matrix.length; ++i)
            {
                matrix[i] = this.readFloat();
            }
            return new Matrix4(matrix);
        }
    }

    /**
     * Consumes three ints, a boolean and an int, then returns null.
     */
    private Object readNurbsCurve() throws IOException
    {
        this.readInt();
        this.readInt();
        this.readInt();
        this.readBoolean();
        this.readInt();
        return null;
    }

    /**
     * Consumes four ints, a boolean and an int, then returns null.
     */
    private Object readNurbsSurface() throws IOException
    {
        this.readInt();
        this.readInt();
        this.readInt();
        this.readInt();
        this.readBoolean();
        this.readInt();
        return null;
    }

    /**
     * Consumes optional v, vn and vt point lists, an optional e list of (int, int, string)
     * entries, and any number of face sections, each an l index array with an optional lt array;
     * returns null.
     */
    private Object readMesh() throws IOException
    {
        if (this.findNode("v"))
        {
            this.readPointArray(3);
        }
        if (this.findNode("vn"))
        {
            this.readPointArray(3);
        }
        if (this.findNode("vt"))
        {
            this.readPointArray(2);
        }
        if (this.findNode("e"))
        {
            // Read with readInt rather than readCount, so a negative edge count reads no entries
            // instead of calling fail.
            int count = this.readInt();
            for (int i = 0; i < count; i++)
            {
                this.readInt();
                this.readInt();
                this.readString();
            }
        }
        while (this.findNode("face"))
        {
            this.expectKeyword("l");
            this.readIntArray();
            if (this.findNode("lt"))
            {
                this.readIntArray();
            }
        }
        return null;
    }

    /**
     * Reads a count, then that many points of the given number of floats, into a CurveData set to
     * that component count. item always has four slots, and slots at or past components are never
     * written, so they stay 0: with three components, addFloats4 gets (x, y, z, 0).
     */
    private CurveData readPointArray(int components) throws IOException
    {
        int count = this.readCount();
        CurveData r;
        r = CurveData.ofVector2(10);
        r.setComponents(components);
        r.reserve(initialCapacity(count));
        float[] item = new float[4];
        for (int i = 0; i < count; i++)
        {
            for (int j = 0; j < components; j++)
            {
                item[j] = this.readFloat();
            }
            r.addFloats4(item[0], item[1], item[2], item[3]);
        }
        return r;
    }

    /**
     * Reads face records until a type-4 token, which is pushed back. A record starts with f or h
     * and an index array, then holds any mu entries (an index and an int array) stored in pairs,
     * and any mc entries stored in triples. h records are read the same way but left out of the
     * result.
     */
    private ArrayList<IntMeshData> readPolyFaces() throws IOException
    {
        ArrayList<IntMeshData> arr = new ArrayList<IntMeshData>();
        // These carry over between records, so each record's table is sized to the largest index
        // seen in any record so far. For example, mu 0 and mu 1 in one record, then only mu 0 in
        // the next, give the second record a pairs table of length 2 with slot 1 null.
        int muIndex = 0, mcIndex = 0;
        Token f;
        // Each pass consumes one token; a token other than f or h leaves indices null and is not
        // read again.
        while ((f = this.peekToken()).getType() != 4)
        {
            IntMeshData m = new IntMeshData();
            boolean skipPrimitive = false;
            boolean parsed;
            if ((parsed = matchesToken(f, 0, "f")) || matchesToken(f, 0, "h"))
            {
                m.indices = this.readIntArray();
                skipPrimitive = Token.contains(f, "h");
            }
            while (this.consumeToken(0, "mu"))
            {
                int i1;
                // Integer.MAX_VALUE is rejected because i1 + 1 would overflow the table size.
                if ((i1 = this.readCount()) == Integer.MAX_VALUE)
                {
                    this.fail();
                }
                if (i1 + 1 > muIndex)
	            {
	                muIndex = i1 + 1;
	            }
	            int[] muData = this.readIntArray();
	            // Whenever the table's length differs from muIndex, it is rebuilt at the new size
	            // and the earlier entries are kept.
	            if (m.pairs == null || m.pairs.length != muIndex)
	            {
	                int[][] newMu = new int[muIndex][];
	                if (m.pairs != null)
	                {
	                    System.arraycopy(m.pairs, 0, newMu, 0, m.pairs.length);
	                }
	                m.pairs = newMu;
	            }
	            m.pairs[i1] = muData;
            }
            while (this.consumeToken(0, "mc"))
            {
                int i1;
                if ((i1 = this.readCount()) == Integer.MAX_VALUE)
                {
                    this.fail();
                }
                if (i1 + 1 > mcIndex)
	            {
	                mcIndex = i1 + 1;
	            }
	            int[] mc = this.readIntArray();
	            if (m.triples == null || m.triples.length != mcIndex)
	            {
	                int[][] newMc = new int[mcIndex][];
	                if (m.triples != null)
	                {
	                    System.arraycopy(m.triples, 0, newMc, 0, m.triples.length);
	                }
	                m.triples = newMc;
	            }
	            m.triples[i1] = mc;
            }
            if (!skipPrimitive)
            {
                arr.add(m);
            }
        }
        this.tokenizer.pushToken(f);
        return arr;
    }

    /**
     * Count-prefixed ints, with the same capped start and growth as the other arrays.
     */
    private int[] readIntArray() throws IOException
    {
        int count = this.readCount();
        int[] arr = new int[initialCapacity(count)];
        for (int i = 0; i < count; i++)
        {
            if (i == arr.length)
            {
                arr = Arrays.copyOf(arr, grow(arr.length, count));
            }
            arr[i] = this.readInt();
        }
        return arr;
    }

    private int readCount() throws IOException
    {
        int count = this.readInt();
        if (count < 0)
        {
            this.fail();
        }
        return count;
    }

    private static int initialCapacity(int count)
    {
        return Math.min(count, 1024);
    }

    /**
     * Doubles the length, with a minimum of 1, but never past count; the long arithmetic keeps
     * length * 2 from overflowing. With count 3000, the array goes 1024, 2048, 3000.
     */
    private static int grow(int length, int count)
    {
        return (int) Math.min(Math.max(length * 2L, 1L), (long) count);
    }

    private static boolean matchesToken(Token t, int type, String value)
    {
        if (t.getType() != type)
        {
            return false;
        }
        // A null value matches on type alone.
        if (value != null)
        {
            if (Token.doesNotContain(t, value))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Consumes the next token only when it is of type 0 or 2 and contains name; otherwise the
     * token is pushed back and false is returned.
     */
    private boolean findNode(String name) throws IOException
    {
        Token f;
        if ((f = this.tokenizer.nextToken()).getType() == 0 || f.getType() == 2)
        {
            if (Token.contains(f, name))
            {
                return true;
            }
        }
        this.tokenizer.pushToken(f);
        return false;
    }

    /**
     * Consumes the next token only when it matches; otherwise the token is put back.
     */
    private boolean consumeToken(int type, String value) throws IOException
    {
        Token f = this.tokenizer.nextToken();
        if (!matchesToken(f, type, value))
        {
            this.tokenizer.pushToken(f);
            return false;
        }
        return true;
    }

    private boolean consumeTokenType(int type) throws IOException
    {
        return consumeToken(type, null);
    }

    /**
     * Accepts only the word tokens yes and no; anything else goes to fail, after which false is
     * returned.
     */
    private boolean readBoolean() throws IOException
    {
        Token i;
        if (Token.contains(i = this.expectTokenType(0), "yes"))
        {
            return true;
        }
        else if (Token.contains(i, "no"))
        {
            return false;
        }
        fail();
        return false;
    }

    private int readInt() throws IOException
    {
        Token i;
        // Both number readers require a type-3 token through expectTokenType.
        return ValueHelpers.parseInt((i = this.expectTokenType(3)).getText(), 0);
    }

    private float readFloat() throws IOException
    {
        Token i;
        return ValueHelpers.parseFloat((i = this.expectTokenType(3)).getText(), 0.0f);
    }

    private FVector3 readVector3() throws IOException
    {
        float x, y, z;
        x = this.readFloat();
        y = this.readFloat();
        z = this.readFloat();
        return new FVector3(x, y, z);
    }

    /**
     * Accepts two forms. The first is a type-6 token followed by type-2 pieces, with type-5 tokens
     * between them and a type-7 token closing them; the pieces are joined into one string. The
     * second is a single type 0 or type 2 token, whose text is taken as is.
     */
    private String readString() throws IOException
    {
        Token name;
        if ((name = this.tokenizer.nextToken()).getType() == 6)
        {
            StringBuilder sb;
            sb = new StringBuilder();
            Token t;
            while (true)
            {
                sb.append(this.expectTokenType(2).toString());
                if ((t = this.tokenizer.nextToken()).getType() == 5)
                {
                    continue;
                }
                else if (t.getType() == 7)
                {
                    break;
                }
                this.fail();
            }
            return sb.toString();
        }
        else if (name.getType() == 0 || name.getType() == 2)
        {
            return name.getText();
        }
        this.fail();
        return "";
    }

    /**
     * Takes the next token off the stream and calls fail at end of input. Callers push the token
     * back themselves when they do not use it.
     */
    private Token peekToken() throws IOException
    {
        Token t;
        if ((t = this.tokenizer.nextToken()).getType() == -1)
        {
            this.fail();
        }
        return t;
    }

    /**
     * Requires a type 0 or type 2 token containing keyword; the token is returned even after fail.
     */
    private Token expectKeyword(String keyword) throws IOException
    {
        Token t;
        if ((t = this.tokenizer.nextToken()).getType() == 0
            || t.getType() == 2)
        {
            if (!Token.contains(t, keyword))
            {
                this.fail();
            }
        }
        else
        {
            this.fail();
        }
        return t;
    }

    /**
     * Consumes the next token whatever it is, calls fail if it does not match, and returns it.
     */
    private Token expectToken(int type, String value) throws IOException
    {
        Token t;
        if (!matchesToken(t = this.tokenizer.nextToken(), type, value))
        {
            this.fail();
        }
        return t;
    }

    private Token expectTokenType(int type) throws IOException
    {
        return expectToken(type, null);
    }
}
