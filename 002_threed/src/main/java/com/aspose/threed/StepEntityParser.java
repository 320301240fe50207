/*
 * Shared machinery for reading STEP data-section values from an ExpressLexer. readValue turns one
 * token sequence into a Java value and follows type-22 entity references by jumping to the offset
 * recorded in entityIds. It stores each resolved reference in entityCache, so later references
 * reuse it. Entity constructors are handed to owner.resolveEntity, so subclasses supply the
 * per-type logic, while one owner dispatches across handlers and holds the pending set that
 * detects reference cycles. initialize must be called before any read method.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

abstract class StepEntityParser
{
    /**
     * Sentinels compared by identity: UNHANDLED tells the dispatcher to try the next handler,
     * while IGNORED counts as a handled result.
     */
    public static final Object UNHANDLED = "Unhandled";

    public static final Object IGNORED = "Ignored";

    protected ExpressLexer lexer;

    protected Scene scene;

    /**
     * Maps an entity id to the lexer offset where its body starts, filled while the data section
     * is indexed.
     */
    protected SparseIntMap entityIds;

    private HashMap<Integer, Object> entityCache;

    /**
     * When an owner exists only the owner's set is used, so all handlers share one set of
     * references currently being resolved.
     */
    private final HashSet<Integer> pendingEntities = new HashSet<Integer>();

    private StepEntityParser owner;

    private ValueProvider factory;

    protected Logger logger;

    public void initialize(ExpressLexer lexer, Scene scene, SparseIntMap entityIds, HashMap<Integer, Object> entities, StepEntityParser owner, ValueProvider factory)
    {
        this.logger = Logger.getInstance();
        this.lexer = lexer;
        this.scene = scene;
        this.entityIds = entityIds;
        this.entityCache = entities;
        this.owner = owner;
        this.factory = factory;
    }

    public abstract Object resolveEntity(String typeName, int entityId, boolean follow) throws java.io.IOException, com.aspose.threed.ParseException;

    protected final Object ignoreElement(String entityName)
    {
        this.logger.warn("IFC Element {0} is ignored", entityName);
        return IGNORED;
    }

    /**
     * Reads values up to a type-6 token; the opening token must already be consumed. A type-8
     * token is required between entries, and an immediate type-6 gives an empty list.
     */
    protected final ArrayList<Object> readList() throws java.io.IOException, com.aspose.threed.ParseException
    {
        ArrayList<Object> lst = new ArrayList<Object>(10);
        while (!this.lexer.accept(6))
        {
            if (!lst.isEmpty())
            {
                this.readToken(8);
            }
            lst.add(this.readValue(-1));
        }
        return lst;
    }

    private Object readCommaValue() throws java.io.IOException, com.aspose.threed.ParseException
    {
        // The separator is optional here; a leading type-8 token is consumed if present.
        this.lexer.accept(8);
        return this.readValue(-1);
    }

    protected final boolean readBoolean() throws java.io.IOException, com.aspose.threed.ParseException
    {
        this.lexer.accept(8);
        final String TOKEN_FALSE = "F";
        final String TOKEN_TRUE = "T";
        final String TOKEN_UNKNOWN = "U";
        com.aspose.threed.TokenParser.Token token = this.readToken(18);
        // Type-18 tokens T, F and U map to true, false and false, so unknown is read as false; any
        // other text raises ParseException.
        if (com.aspose.threed.TokenParser.Token.matchesText(token,TOKEN_TRUE))
        {
            return true;
        }
        else if (com.aspose.threed.TokenParser.Token.matchesText(token,TOKEN_FALSE) || com.aspose.threed.TokenParser.Token.matchesText(token,TOKEN_UNKNOWN))
        {
            return false;
        }

        throw new com.aspose.threed.ParseException("Unexpected token found");
    }

    protected final Object readValue(int entityId) throws java.io.IOException, com.aspose.threed.ParseException
    {
        com.aspose.threed.TokenParser.Token token = this.lexer.nextToken();
        Object[] out4 = new Object[1];
        switch (token.type)
        {
            case 5:
                // A type-5 token opens an argument list. The exception is an entity body reached
                // by reference, where it opens a complex entity made of several typed parts.
                if (entityId == -1)
                {
                    return this.readArgs();
                }
                else
                {
                    return this.readComplexValue();
                }

            case 7:
                String strVal = token.toString();
                strVal = stripQuotes(strVal);
                return strVal;
            case 13:
                // Every numeric token becomes a double, whole numbers included.
                return ValueHelpers.parseDouble(token.toString());
            case 15:
                // An identifier followed by a type-5 token is an inline entity constructor,
                // resolved through the owner with the current entityId and follow set to false.
                String typeName = token.toString();
                this.readToken(5);
                return this.owner.resolveEntity(typeName, entityId, false);
            case 18:
                String strToken = token.toString();
                if ("T".equals(strToken))
                {
                    return Boolean.TRUE;
                }
                else if ("F".equals(strToken) || "U".equals(strToken))
                {
                    return Boolean.FALSE;
                }
                return strToken;
            case 19:
                return null;
            case 20:
                return null;
            case 22:
                int refEntityId = ValueHelpers.parseInt(token.toString(), 0);
                Object cached;
                // On a cache hit the stored value is returned at once; on a miss the id joins the
                // pending set before the jump. Example: if entity 7 refers to 5 and 5 refers back
                // to 7, reading 7 marks 7, reading 5 marks 5, and the reference back to 7 fails
                // because 7 is still pending.
                if (!com.aspose.threed.utils.AsposeUtils.tryGet(this.entityCache, refEntityId, out4))
                {
                    HashSet<Integer> pending = this.owner != null ? this.owner.pendingEntities : this.pendingEntities;
                    if (!pending.add(refEntityId))
                    {
                        fail("Malformed step file, cyclic entity reference");
                        return null;
                    }
                    try
                    {
                        // jump to the referenced entity, read it, then return to the current position
                        int entityOffset = this.entityIds.get(refEntityId);
                        long savedPosition = this.lexer.mark(entityOffset);
                        cached = this.readValue(refEntityId);
                        this.lexer.restore(savedPosition);
                        // The value is cached only after a successful read. The finally block
                        // clears the pending mark even when reading throws, so a later attempt is
                        // not reported as a cycle.
                        this.entityCache.put(refEntityId, cached);
                    }
                    finally
                    {
                        pending.remove(refEntityId);
                    }
                }
                else
                {
                    cached = out4[0];
                }
                return cached;
            default:
                fail("Malformed step file, unexpected token");
                return null;
        }

    }

    /**
     * Removes the first and last character when the string starts with a single quote
     *
     * @param str input string
     * @return the unquoted string
     */
    public static String stripQuotes(String str)  {
        // For example, 'abc' becomes abc through substring(1, 4); text that does not start with a
        // single quote is returned unchanged.
        if (str.startsWith("'"))
            return str.substring(1, 1 + (str.length() - 2));
        return str;
    }

    protected final Object readAnyValue() throws java.io.IOException, com.aspose.threed.ParseException
    {
        return this.readValue(-1);
    }

    private Object readComplexValue() throws java.io.IOException, com.aspose.threed.ParseException
    {
        ArrayList<StepTypedValue> typedValues = new ArrayList<StepTypedValue>();
        // Each part is an identifier, a type-5 token and the part's arguments, resolved through
        // the owner with entityId -1 and follow set to true. An optional type-6 token after each
        // part is also consumed.
        while (!this.lexer.accept(6))
        {
            com.aspose.threed.TokenParser.Token token = this.readToken(15);
            String typeName = token.toString();
            this.readToken(5);
            Object entity = this.owner.resolveEntity(typeName, -1, true);
            this.lexer.accept(6);
            // Parts that do not resolve to a StepTypedValue are dropped from the complex value.
            if (entity instanceof StepTypedValue)
            {
                typedValues.add((StepTypedValue)entity);
            }
        }

        return createComplex(typedValues.toArray(new StepTypedValue[typedValues.size()]));
    }

    private Object createComplex(StepTypedValue... values)
    {
        // With a value provider set, the provider's readCommaValue result is returned instead of a
        // StepComplexEntity.
        if (this.factory != null)
        {
            return factory.readCommaValue();
        }
        return new StepComplexEntity(values);
    }

    /**
     * Reads an optional type-8 token, the type-5 token and the argument list, and pairs them with
     * typeName. For example, typeName A with arguments 1 and 'x' gives name A with args [1.0,
     * "x"].
     */
    protected final StepTypedValue readTypedValue(String typeName) throws java.io.IOException, com.aspose.threed.ParseException
    {
        this.lexer.accept(8);
        this.readToken(5);
        Object[] subValues = this.readArgs();
        return new StepTypedValue(typeName, subValues);
    }

    private Object[] readArgs() throws java.io.IOException, com.aspose.threed.ParseException
    {
        ArrayList<Object> subValues = new ArrayList<Object>();
        // Arguments end at a type-6 token. A type-8 separator is required between values, and
        // readCommaValue tolerates one more before each value, including the first.
        while (!this.lexer.accept(6))
        {
            if (subValues.isEmpty() == false)
            {
                this.readToken(8);
            }
            subValues.add(this.readCommaValue());
        }
        return subValues.toArray(new Object[subValues.size()]);
    }

    protected final String readOptionalString() throws java.io.IOException, com.aspose.threed.ParseException
    {
        com.aspose.threed.TokenParser.Token token = this.lexer.nextToken();
        boolean validToken = token.type == 20 || token.type == 7;
        this.check(validToken, "Unexpected token found in the EXPRESS file.");
        // A type-20 token means the string is absent and yields null. A type-7 token is returned
        // as its text without stripQuotes, unlike readValue.
        if (token.type == 20)
        {
            return null;
        }
        else
        {
            return token.toString();
        }

    }

    protected final String[] readStringList() throws java.io.IOException, com.aspose.threed.ParseException
    {
        // Requires a type-5 token, then type-7 strings separated by type-8 tokens, up to a type-6
        // token. An immediate type-6 yields an empty array, and the strings are returned without
        // stripQuotes.
        ArrayList<String> result = new ArrayList<String>();
        this.readToken(5);
        while (true)
        {
            com.aspose.threed.TokenParser.Token t = this.lexer.nextToken();
            if (t.type == 6)
            {
                break;
            }
            if (!result.isEmpty())
            {
                boolean cond = t.type == 8;
                this.check(cond, "Unexpected token found in the EXPRESS file.");
                t.copyFrom(this.lexer.nextToken());
            }
            boolean cond = t.type == 7;
            this.check(cond, "Unexpected token found in the EXPRESS file.");
            result.add(t.toString());
        }
        return result.toArray(new String[result.size()]);
    }

    protected final void expectKeyword(String keyword) throws java.io.IOException, com.aspose.threed.ParseException
    {
        com.aspose.threed.TokenParser.Token token = this.lexer.nextToken();
        boolean cond = token.type == 15;
        this.check(cond, "Unexpected token found in the EXPRESS file.");
        cond = com.aspose.threed.TokenParser.Token.matchesText(token,keyword);
        this.check(cond, "Unexpected token found in the EXPRESS file.");
    }

    private com.aspose.threed.TokenParser.Token expectToken(int expectedType, StringBuilder sb) throws java.io.IOException, com.aspose.threed.ParseException
    {
        com.aspose.threed.TokenParser.Token token = this.lexer.nextToken();
        boolean cond = token.type == expectedType;
        this.check(cond, "Unexpected token found in the EXPRESS file.");
        if (sb != null)
        {
            token.readInto(sb);
        }
        return token;
    }

    protected final com.aspose.threed.TokenParser.Token readToken(int expectedType) throws java.io.IOException, com.aspose.threed.ParseException
    {
        return this.expectToken(expectedType, null);
    }

    /**
     * readBoolean is the only method here that throws ParseException itself; every other failure
     * in this class goes through this ImportException.
     */
    private static void fail(String message) throws com.aspose.threed.ImportException
    {
        throw new ImportException(message);
    }

    private void check(boolean cond, String message) throws com.aspose.threed.ImportException
    {
        if (!cond)
        {
            fail(message);
        }
    }

    protected final void check(boolean condition) throws com.aspose.threed.ImportException
    {
        this.check(condition, "Unexpected token found in the EXPRESS file.");
    }
}
