/*
 * Reads an EXPRESS schema from a stream and records its types in the supplied TypeRegistry.
 * parseSchema pulls top-level tokens from an ExpressLexer and handles SCHEMA headers and ENTITY
 * and TYPE declarations. readType turns a type expression into an ExpressType, calling itself for
 * OPTIONAL and calling readCollectionType for ARRAY, LIST and SET. Named types go through
 * typeRegistry.internType both where they are declared and where they are referenced. Each
 * parseSchema call creates a new lexer, which every helper then shares.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.util.ArrayList;

final class ExpressSchemaParser
{
    /**
     * Receives every named type the parser creates or updates.
     */
    private TypeRegistry typeRegistry;

    /**
     * Scratch builder that readIdentifier passes to each token's readInto.
     */
    private StringBuilder buffer;

    private ExpressLexer lexer;

    public ExpressSchemaParser(TypeRegistry registry)
    {
        this.buffer = new StringBuilder();
        this.typeRegistry = registry;
    }

    public final void parseSchema(Stream source) throws java.io.IOException, com.aspose.threed.ParseException
    {
        final String TOKEN_TYPE_DECL = "TYPE";
        final String TOKEN_ENDTYPE_DECL = "END_TYPE";
        final String TOKEN_ENTITY_DECL = "ENTITY";
        final String TOKEN_ABSTRACT_ENTITY_DECL = "ABSTRACT";
        final String TOKEN_SUPERTYPEOF_ENTITY_DECL = "SUPERTYPE";
        final String TOKEN_OF_ENTITY_DECL = "OF";
        final String TOKEN_ONEOF_ENTITY_DECL = "ONEOF";
        final String TOKEN_SUBTYPEOF_ENTITY_DECL = "SUBTYPE";
        final String TOKEN_ENDENTITY_DECL = "END_ENTITY";
        final String TOKEN_WHERE_OPT_DECL = "WHERE";
        this.lexer = new ExpressLexer(source);
        com.aspose.threed.TokenParser.Token token = new com.aspose.threed.TokenParser.Token();
        while (true)
        {
            token.copyFrom(this.lexer.nextToken());
            // A type-0 token ends parsing normally. Any other top-level token that is not
            // recognised falls through to the IllegalStateException after the loop.
            if (token.hasType(0))
            {
                return;
            }
            boolean isTypeCard;
            if ((isTypeCard = token.hasType(15)) && com.aspose.threed.TokenParser.Token.matchesText(token,TOKEN_ENTITY_DECL))
            {
                String entityName = this.readIdentifier(15);
                ExpressType entityType = this.typeRegistry.internType(entityName);
                entityType.setKind(ExpressTypeKind.ENTITY);
                // ABSTRACT is optional, and accepting it has no effect on the registered type.
                this.lexer.acceptText(15, TOKEN_ABSTRACT_ENTITY_DECL);
                if (this.lexer.acceptText(15, TOKEN_SUPERTYPEOF_ENTITY_DECL))
                {
                    // Expects OF, a type-5 token, ONEOF and a parenthesised name list, then a
                    // type-6 token that closes the outer group.
                    expectKeyword(TOKEN_OF_ENTITY_DECL);
                    expectToken(5);
                    expectKeyword(TOKEN_ONEOF_ENTITY_DECL);
                    ArrayList<String> supertypeNames = this.readNameList();
                    expectToken(6);
                    // Each listed name becomes an ENTITY whose underlying type is the entity being
                    // declared, so the supertype clause is stored on the other types rather than
                    // on this one.
                    for (String name : supertypeNames)
                    {
                        ExpressType supertype = this.typeRegistry.internType(name);
                        supertype.setKind(ExpressTypeKind.ENTITY);
                        supertype.setUnderlyingType(entityType);
                    }

                }
                if (this.lexer.acceptText(15, TOKEN_SUBTYPEOF_ENTITY_DECL))
                {
                    expectKeyword(TOKEN_OF_ENTITY_DECL);
                    ArrayList<String> supertypeNames = this.readNameList();
                    if (supertypeNames.isEmpty())
                    {
                        throw new IllegalStateException("Only one supertypes are allowed for EXPRESS entity definition");
                    }
                    // readNameList returns at least one name, and only the first is kept as the
                    // underlying type; any further names are ignored.
                    entityType.setUnderlyingType(this.typeRegistry.internType(supertypeNames.get(0)));
                    entityType.getUnderlyingType().setKind(ExpressTypeKind.ENTITY);
                }
                // Each pass needs a type-21 token, then END_ENTITY, a WHERE block skipped up to
                // END_ENTITY, or one attribute read as name, type-9 token, type. So an entity with
                // no attributes still needs that token before END_ENTITY.
                while (true)
                {
                    this.expectToken(21);
                    if (this.lexer.acceptText(15, TOKEN_ENDENTITY_DECL))
                    {
                        break;
                    }
                    if (this.lexer.acceptText(15, TOKEN_WHERE_OPT_DECL))
                    {
                        this.skipDeclaration();
                        this.expectKeyword(TOKEN_ENDENTITY_DECL);
                        break;
                    }
                    String localName = this.readIdentifier(15);
                    this.expectToken(9);
                    ExpressType localType = this.readType();
                }
                // Consumes the type-21 token after END_ENTITY before going back to the top-level
                // loop.
                this.expectToken(21);
                continue;
            }

            if ((isTypeCard = token.hasType(15)) && com.aspose.threed.TokenParser.Token.matchesText(token,TOKEN_TYPE_DECL))
            {
                // Expected shape: TYPE, a name, a type-17 token, a type expression, a type-21
                // token, an optional WHERE clause, END_TYPE and a final type-21 token.
                String typeName = this.readIdentifier(15);
                ExpressType type = this.typeRegistry.internType(typeName);
                this.expectToken(17);
                // The declared name becomes an ALIAS whose element type is the expression read
                // next.
                type.setKind(ExpressTypeKind.ALIAS);
                type.setElementType(this.readType());
                this.expectToken(21);
                if (this.lexer.acceptText(15, TOKEN_WHERE_OPT_DECL))
                {
                    this.skipDeclaration();
                }
                this.expectKeyword(TOKEN_ENDTYPE_DECL);
                this.expectToken(21);
                continue;
            }

            if ((isTypeCard = token.hasType(15)) && com.aspose.threed.TokenParser.Token.matchesText(token,"SCHEMA"))
            {
                // The schema name is read and discarded; only the terminating type-21 token is
                // checked.
                this.readIdentifier(15);
                this.expectToken(21);
                continue;
            }

            break;
        }

        // This is reached only through the break, so the message names the token that matched none
        // of ENTITY, TYPE or SCHEMA.
        throw new IllegalStateException(String.format("Unexpected top EXPRESS token `%s` found.", token));
    }

    /**
     * Consumes one token and throws IllegalStateException unless it has type 15 and the given
     * text.
     */
    private void expectKeyword(String name) throws java.io.IOException, com.aspose.threed.ParseException
    {
        com.aspose.threed.TokenParser.Token t = this.lexer.nextToken();
        check(t.type == 15);
        check(com.aspose.threed.TokenParser.Token.matchesText(t,name));
    }

    /**
     * Consumes one token whatever its type and fails if the type differs; the token is not put
     * back on failure.
     */
    private void expectToken(int type) throws java.io.IOException, com.aspose.threed.ParseException
    {
        com.aspose.threed.TokenParser.Token t = this.lexer.nextToken();
        check(t.type == type);
    }

    /**
     * Returns the text of the next token, which must have the given type, as a String built from
     * the shared buffer once readInto has written to it.
     */
    private String readIdentifier(int type) throws java.io.IOException, com.aspose.threed.ParseException
    {
        com.aspose.threed.TokenParser.Token t = this.lexer.nextToken();
        check(t.type == type);
        t.readInto(this.buffer);
        return this.buffer.toString();
    }

    private static void check(boolean condition)
    {
        if (!condition)
        {
            throw new IllegalStateException("Unexpected token");
        }
    }

    /**
     * Reads a type-5 token, one or more identifiers separated by type-8 tokens, and a closing
     * type-6 token. For names A and B it returns [A, B]; an empty group fails because the first
     * entry must be an identifier.
     */
    private ArrayList<String> readNameList() throws java.io.IOException, com.aspose.threed.ParseException
    {
        this.expectToken(5);
        ArrayList<String> list = new ArrayList<String>();
        list.add(this.readIdentifier(15));
        while (this.lexer.accept(8))
        {
            list.add(this.readIdentifier(15));
        }
        this.expectToken(6);
        return list;
    }

    private ExpressType readType() throws java.io.IOException, com.aspose.threed.ParseException
    {
        final String TOKEN_STRING_TYPEDEF = "STRING";
        final String TOKEN_FIXED_STRING_TYPEDEF = "FIXED";
        final String TOKEN_ARRAY_TYPEDEF = "ARRAY";
        final String TOKEN_LIST_TYPEDEF = "LIST";
        final String TOKEN_SET_TYPEDEF = "SET";
        final String TOKEN_SELECT_TYPEDEF = "SELECT";
        final String TOKEN_ENUMERATION_TYPEDEF = "ENUMERATION";
        final String TOKEN_OPTIONAL_MARK = "OPTIONAL";
        final String TOKEN_BOOLEAN_TYPEDEF = "BOOLEAN";
        final String TOKEN_INTEGER_TYPEDEF = "INTEGER";
        final String TOKEN_REAL_TYPEDEF = "REAL";
        final String TOKEN_LOGICAL_TYPEDEF = "LOGICAL";
        // The first identifier selects the form. The four built-in scalar names return the
        // registry's shared instances rather than new types.
        String typeName = this.readIdentifier(15);
        if (TOKEN_REAL_TYPEDEF.equals(typeName))
        {
            return this.typeRegistry.realType;
        }
        if (TOKEN_BOOLEAN_TYPEDEF.equals(typeName))
        {
            return this.typeRegistry.booleanType;
        }
        if (TOKEN_INTEGER_TYPEDEF.equals(typeName))
        {
            return this.typeRegistry.integerType;
        }
        if (TOKEN_LOGICAL_TYPEDEF.equals(typeName))
        {
            return this.typeRegistry.logicalType;
        }
        if (TOKEN_ARRAY_TYPEDEF.equals(typeName))
        {
            return this.readCollectionType(ExpressTypeKind.ARRAY);
        }
        if (TOKEN_LIST_TYPEDEF.equals(typeName))
        {
            return this.readCollectionType(ExpressTypeKind.LIST);
        }
        if (TOKEN_SET_TYPEDEF.equals(typeName))
        {
            return this.readCollectionType(ExpressTypeKind.SET);
        }
        if (TOKEN_STRING_TYPEDEF.equals(typeName))
        {
            // After STRING, an optional group made of a type-5 token, a type-13 token and a type-6
            // token may follow, then an optional FIXED. All of these are consumed, and the result
            // is always the registry's string type.
            if (this.lexer.accept(5))
            {
                this.readIdentifier(13);
                this.expectToken(6);
                this.lexer.acceptText(15, TOKEN_FIXED_STRING_TYPEDEF);
            }
            return this.typeRegistry.stringType;
        }
        if (TOKEN_OPTIONAL_MARK.equals(typeName))
        {
            // OPTIONAL wraps whatever type follows, recursing so that forms such as OPTIONAL LIST
            // nest. The wrapper is a new ExpressType built with the same constructor as
            // collections, lower bound 0 and no upper bound.
            ExpressType t = this.readType();
            ExpressType optionalType;
            optionalType = new ExpressType(ExpressTypeKind.OPTIONAL, t, 0, null);
            return optionalType;
        }
        if (TOKEN_ENUMERATION_TYPEDEF.equals(typeName))
        {
            // ENUMERATION and SELECT build anonymous types that are never passed to the registry
            // and carry only their member names. ENUMERATION needs OF before its name list; SELECT
            // does not.
            ExpressType enumType = new ExpressType(null, ExpressTypeKind.ENUMERATION);
            expectKeyword("OF");
            ArrayList<String> members = this.readNameList();
            String[] memberName = new String[members.size()];
            members.toArray(memberName);
            enumType.setMembers(memberName);
            return enumType;
        }
        if (TOKEN_SELECT_TYPEDEF.equals(typeName))
        {
            ExpressType selectType =new ExpressType(null,  ExpressTypeKind.SELECT);
            ArrayList<String> members = this.readNameList();
            String[] memberName = new String[members.size()];
            members.toArray(memberName);
            selectType.setMembers(memberName);
            return selectType;
        }
        // Any other identifier is taken as a reference to a named type. The reference and its
        // declaration, whether earlier or later in the schema, both go through internType with the
        // same name.
        return this.typeRegistry.internType(typeName);
    }

    private void skipDeclaration() throws java.io.IOException, com.aspose.threed.ParseException
    {
        final String END_TYPE = "END_TYPE";
        final String END_ENTITY = "END_ENTITY";
        while (true)
        {
            // Peeks before consuming, so the END_TYPE or END_ENTITY that stops the skip is left
            // for the caller's expectKeyword. Every other token is discarded.
            com.aspose.threed.TokenParser.Token peek = this.lexer.peekToken();
            if (com.aspose.threed.TokenParser.Token.matchesText(peek,END_TYPE))
            {
                break;
            }
            if (com.aspose.threed.TokenParser.Token.matchesText(peek,END_ENTITY))
            {
                break;
            }
            this.lexer.nextToken();
        }
    }

    /**
     * Reads a type-3 token, the lower bound, a type-9 token, the upper bound and a type-4 token,
     * then OF and the element type.
     */
    private ExpressType readCollectionType(ExpressTypeKind category) throws java.io.IOException, com.aspose.threed.ParseException
    {
        this.expectToken(3);
        String lowerText = this.readIdentifier(13);
        this.expectToken(9);
        com.aspose.threed.TokenParser.Token t = this.lexer.nextToken();
        Integer upperBound = null;
        // A type-23 upper token leaves upperBound null, a type-13 token is parsed as a number, and
        // anything else raises ImportException. For example, a lower token reading 1 and a type-13
        // upper token reading 3 give a collection of the given category with bounds 1 and 3.
        if (t.hasType(23))
        {
            // unbound
        }
        else if (t.hasType(13))
        {
            upperBound = ValueHelpers.parseInt(t.toString(), 0);
        }
        else
        {
            throw new ImportException("Invalid collection upper bounds.");
        }

        this.expectToken(4);
        this.expectKeyword("OF");
        ExpressType elementType = this.readType();
        int lowerBound = ValueHelpers.parseInt(lowerText, 0);
        ExpressType collectionType =new ExpressType(category,  elementType, lowerBound, upperBound);
        return collectionType;
    }
}
