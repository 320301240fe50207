/*
 * Compiles an object query path into an ObjQuery that holds one compiled step per path segment,
 * each built by an OpcodeWriter. parse chooses the path form from the leading slashes, points the
 * lexer past them and calls parseSteps. parseSteps reads one segment at a time and compiles any
 * bracketed condition through the recursive parseExpression. Tokens come from the lexer through
 * nextToken, and the pendingTokens stack lets any method push a token back so the next nextToken
 * call returns it first.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

final class QueryPathParser
{
    private SymbolTokenizer lexer;
    private Stack<TokenParser.Token> pendingTokens;

    public final ObjQuery parse(String path) throws IOException, ParseException
    {
        String pathTrimmed = path.trim();
        if (pathTrimmed.startsWith("//"))
        {
            // the abs path or relative path started with object name
            lexer.parseAt(pathTrimmed, 2);
            ArrayList<ParsedFaces> steps = new ArrayList<ParsedFaces>();
            // Example: "//" alone yields a single wildcard step, while "//Box" yields only the
            // step for Box, because the wildcard is added only when nothing follows.
            if (isEndOfInput())
            {
                // no object name to search, then select all immediate subordinates
                steps.add(buildWildcardStep());
            }
            return parseSteps(steps, lexer, 0, path);
        }
        else if (pathTrimmed.startsWith("/"))
        {
            // there a single slash heading, treat it as the absolute path
            lexer.parseAt(pathTrimmed, 1);
            ArrayList<ParsedFaces> steps = new ArrayList<ParsedFaces>();
            // A single leading slash always gets the wildcard step first: "/Box" compiles to the
            // wildcard step and then the step for Box, with match mode 1.
            steps.add(buildWildcardStep());
            return parseSteps(steps, lexer, 1, path);
        }
        else
        {
            // the relative path started with object name
            ArrayList<ParsedFaces> steps = new ArrayList<ParsedFaces>(1);
            // No tokenizing happens here. The untrimmed path becomes one name, compared with
            // operand 21, the code ObjectQueryLexer gives to '='. So "a/b" is never split, and
            // surrounding spaces stay in the compared name.
            OpcodeWriter writer = new OpcodeWriter();
            writer.emit((byte) 1);
            writer.emitNamed((byte) 66, path);
            writer.emitOperand((byte) 65, 21);
            writer.emit((byte) 72);
            steps.add(writer.build());
            return new ObjQuery(0, steps, path);
        }
    }

    private static ParsedFaces buildWildcardStep()
    {
        OpcodeWriter writer = new OpcodeWriter();
        // The wildcard step is the instruction 4 with operand 1, while segment steps in parseSteps
        // start with a plain 4.
        writer.emitOperand((byte) 4, 1);
        return writer.build();
    }

    private ObjQuery parseSteps(ArrayList<ParsedFaces> steps, SymbolTokenizer lexer, int match, String path) throws IOException, ParseException
    {
            
        while (!isEndOfInput())
        {
            OpcodeWriter writer = new OpcodeWriter();
            TokenParser.Token token ;
            // Each segment starts with 4. A quoted or plain name compiles as 1, the name, 65 21
            // and 72. An @ name is the name followed by 68. <Type> compiles like a name but with 2
            // in place of 1. A lone * is just 4.
            if ((token = nextToken()).type == 7)
            {
                writer.emit((byte) 4);
                writer.emit((byte) 1);
                writer.emitNamed((byte) 66, lexer.getTokenText(token, 0));
                writer.emitOperand((byte) 65, 21);
                writer.emit((byte) 72);
            }
            else if (token.type == 15)
            {
                if (token.text.length() > 0 && token.text.charAt(0) == '@')
                {
                    writer.emit((byte) 4);
                    writer.emitNamed((byte) 66, lexer.getTokenText(token, 1));
                    writer.emit((byte) 68);
                }
                else
                {
                    // simple filter on object name 
                    writer.emit((byte) 4);
                    writer.emit((byte) 1);
                    writer.emitNamed((byte) 66, lexer.getTokenText(token, 0));
                    writer.emitOperand((byte) 65, 21);
                    writer.emit((byte) 72);
                }
            }
            else if (token.type == 17)
            {
                token.readInto(expectToken(15));
                String name = lexer.getTokenText(token, 0);
                writer.emit((byte) 4);
                writer.emit((byte) 2);
                writer.emitNamed((byte) 66, name);
                writer.emitOperand((byte) 65, 21);
                expectToken(19);
                writer.emit((byte) 72);
            }
            else if (token.type == 23)
            {
                writer.emit((byte) 4);
            }
            else
            {
                throw new ParseException(String.format("Unexpected token %s in query path", lexer.getTokenText(token, 0)));
            }
            // A segment may end with a bracketed condition, which parseExpression compiles and
            // which is followed by 5 and 72; any other token is pushed back for the separator
            // check below.
            boolean hasExpression = ((token = nextToken()).type == 3);
            if (hasExpression)
            {
                parseExpression(writer);
                expectToken(4);
                writer.emit((byte) 5);
                writer.emit((byte) 72);
            }
            else
            {
                pendingTokens.push(Struct.byVal(token)); // push back the token
            }
            steps.add(writer.build());
            token = nextToken();
            // Only end of input (type 0) or a '/' (type 24) may follow a segment. A trailing slash
            // ends the loop at the next isEndOfInput check, since no segment follows it.
            if (token.type == 0)
            {
                break;
            }
            else if (token.type != 24)
            {
                throw new ParseException("Malformed object query path, expect '/' after the expression");
            }
        }
        return new ObjQuery(match, steps, path);
    }

    private void parseExpression(OpcodeWriter compiler) throws IOException, ParseException
    {
        // Operands and operators compile in postfix order: @Name = 'box' emits 1 for the name,
        // then 66 with box, then 65 with operand 21. The right side is parsed by recursion, so a
        // chain of operators groups to the right.
        TokenParser.Token token = nextToken();
        if (token.type == 5)
        {
            parseExpression(compiler);
            expectToken(6);
        }
        else if (isUnaryOperator(token))
        {
            switch (token.type)
            {
                case 25:
                    parseExpression(compiler);
                    compiler.emit((byte) 7);
                    break;
                default:
                    throw new ParseException(String.format("Unexpected unary operator %s in query path.", lexer.getTokenText(token, 0)));
            }
        }
        else if (token.type == 17)
        {
            // The identifier between < and > is copied into token and the type name is read from
            // it; this compiles to 2, the name and 65 21, the same comparison a <Type> segment
            // uses.
            token.readInto(expectToken(15));
            String name = lexer.getTokenText(token, 0);
            expectToken(19);
            compiler.emit((byte) 2);
            compiler.emitNamed((byte) 66, name);
            compiler.emitOperand((byte) 65, 21);
        }
        else if (token.type == 15)
        {
            if (token.text.length() > 0 && token.text.charAt(0) == '@')
            {
                // load attribute or object name shortcut
                String txt = lexer.getTokenText(token, 1);
                if ("Name".equals(txt))
                {
                    compiler.emit((byte) 1);
                }
                else if ("Type".equals(txt))
                {
                    compiler.emit((byte) 2);
                }
                else
                {
                    compiler.emitNamed((byte) 68, txt);
                }
            }
            else
            {
                compiler.emitNamed((byte) 66, lexer.getTokenText(token, 0));
            }
        }
        else if (token.type == 15 || token.type == 7)
        {
            // this is an immediate
            compiler.emitNamed((byte) 66, lexer.getTokenText(token, 0));
        }
        else
        {
            throw new ParseException("Unsupported expression in query path.");
        }
        token.readInto(nextToken());
        if (isBinaryOperator(token))
        {
            switch (token.type)
            {
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    parseExpression(compiler);
                    compiler.emitOperand((byte) 65, token.type);
                    break;
                default:
                    boolean hasKeyword = (token.type == 15);
                    if (hasKeyword && SymbolTokenizer.isKeyword(token, "and"))
                    {
                        // emit(0) reserves a placeholder and the right operand is compiled.
                        // putPair then rewrites the placeholder and the 71 instruction with a
                        // value returned by a later emit call, shifted left 8 bits, and an opcode
                        // in the low byte. 0x47 is 71; and uses 0x46 with a 67 operand of 0, while
                        // or uses 0x45 with 1.
                        int jumpTrueOffset = compiler.emit((byte) 0);
                        parseExpression(compiler);
                        int setTrue = compiler.emitOperand((byte) 71, 0);
                        int tailOffset = compiler.emitOperand((byte) 67, 0);
                        compiler.putPair(setTrue, compiler.emit((byte) 0) << 8 | 0x47);
                        compiler.putPair(jumpTrueOffset, tailOffset << 8 | 0x46);
                        break;
                    }
                    else if (hasKeyword && SymbolTokenizer.isKeyword(token, "or"))
                    {
                        int jumpOffset = compiler.emit((byte) 0);
                        parseExpression(compiler);
                        int setTrue = compiler.emitOperand((byte) 71, 0);
                        int tailOffset = compiler.emitOperand((byte) 67, 1);
                        compiler.putPair(setTrue, compiler.emit((byte) 0) << 8 | 0x47);
                        compiler.putPair(jumpOffset, tailOffset << 8 | 0x45);
                        break;
                    }
                    throw new ParseException(String.format("Unsupported binary operator %s in query path", lexer.getTokenText(token, 0)));
                    
            }
        }
        else
        {
            // No binary operator follows the operand, so this token belongs to the caller, such as
            // the closing bracket that parseSteps expects.
            pendingTokens.push(Struct.byVal(token)); // push back the token
        }
    }

    private TokenParser.Token nextToken() throws IOException, ParseException
    {
        // A pushed-back token always comes before the lexer, so isEndOfInput and parseExpression
        // can look one token ahead without losing it.
        if (!pendingTokens.isEmpty())
        {
            return pendingTokens.pop();
        }
        else
        {
            return lexer.peekToken();
        }
    }

    private static boolean isUnaryOperator(TokenParser.Token token)
    {
        switch (token.type)
        {
            case 25:
                return true;
        }
        return false;
    }

    private boolean isBinaryOperator(TokenParser.Token token)
    {
        switch (token.type)
        {
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return true;
            case 15:
                if (SymbolTokenizer.isKeyword(token, "and"))
                {
                    return true;
                }
                else if (SymbolTokenizer.isKeyword(token, "or"))
                {
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isEndOfInput() throws IOException, ParseException
    {
        // A pending token already means input remains. A non-end token read here is pushed back,
        // so the following nextToken returns it.
        if (!pendingTokens.isEmpty())
        {
            return false;
        }
        TokenParser.Token token ;
        if ((token = lexer.peekToken()).type == 0)
        {
            return true;
        }
        pendingTokens.push(Struct.byVal(token));
        return false;
    }

    private TokenParser.Token expectToken(int type) throws IOException, ParseException
    {
        TokenParser.Token ret ;
        // Any other type throws a ParseException, so callers can rely on the returned token's
        // type.
        if ((ret = nextToken()).type != type)
        {
            throw new ParseException("Unexpected token in query path.");
        }
        return ret;
    }

    public QueryPathParser()
    {
        try
        {
            lexer = new ObjectQueryLexer(true);
            // The lexer and the stack are fields, so one instance handles one path at a time;
            // parse does not clear pendingTokens between calls.
            pendingTokens = new Stack<TokenParser.Token>();
        }
        catch(Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
