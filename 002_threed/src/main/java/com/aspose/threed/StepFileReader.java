/*
 * Imports a STEP exchange file in three stages. importInto checks the ISO-10303-21 envelope and
 * the header, then maps every data-section entity id to its lexer offset without parsing the
 * entity. loadShellModels then resolves shell and solid models, pulling in referenced entities on
 * demand through readValue. Subclasses provide the value provider, the schema processing and the
 * entries in handlers. This reader is the owner passed to each handler, so resolveEntity
 * dispatches over them and they share one entity cache.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.util.ArrayList;
import java.util.HashMap;

abstract class StepFileReader extends StepEntityParser implements Importer
{
    private SceneBuilder header;

    public final SceneBuilder getHeader()
    {
        return this.header;
    }

    protected abstract ValueProvider createValueProvider();

    /**
     * Scans ids from 1 up to and including the largest key. Only SHELL_BASED_SURFACE_MODEL and
     * MANIFOLD_SOLID_BREP entities are resolved here; what they reference is pulled in through
     * readValue.
     */
    protected void loadShellModels() throws java.io.IOException, com.aspose.threed.ParseException {
        int min = 1;
        int max = this.entityIds.getMaxKey();
        com.aspose.threed.TokenParser.Token token = new com.aspose.threed.TokenParser.Token();
        for (int id = min;id <= max;id++) {
            int offset = this.entityIds.get(id);
            this.lexer.seek(offset);
            if (this.lexer.readTokenInto(15,token) && (com.aspose.threed.TokenParser.Token.matchesText(token, "SHELL_BASED_SURFACE_MODEL") || com.aspose.threed.TokenParser.Token.matchesText(token, "MANIFOLD_SOLID_BREP"))) {
                String typeName = token.toString();
                this.readToken(5);
                // This loop does not store the shell entity in the shared cache; only values
                // reached through references are cached.
                this.resolveEntity(typeName,id, false);
            }
        }
    }

    @Override
    public final void importInto(ImportContext context) throws java.io.IOException, com.aspose.threed.ParseException {
        context.getScene();
        this.logger = Logger.getInstance();
        this.scene = context.getScene();

        ExpressLexer lexer = this.createLexer(context.getStream());
        this.lexer = lexer;
        this.entityIds = new SparseIntMap();
        this.header = context.createDocument();
        ValueProvider factory = this.createValueProvider();
        // The reader initializes itself as its own owner, so readValue's owner calls come back to
        // resolveEntity below.
        this.initialize(this.lexer, this.scene, this.entityIds, this.sharedEntityCache, this, factory);

        this.expectKeyword("ISO-10303-21");
        this.readToken(21);
        this.expectKeyword("HEADER");
        this.readToken(21);
        // The inner do-while runs once per header entry: each recognised entry breaks back to the
        // outer loop, which reads the next identifier. Only ENDSEC goes on into the data section
        // and returns.
        do {
            com.aspose.threed.TokenParser.Token token = this.readToken(15);

            do {
                if (com.aspose.threed.TokenParser.Token.matchesText(token,"FILE_DESCRIPTION"))
                {
                    // FILE_DESCRIPTION must hold a string list, a type-8 token and one type-7
                    // string inside a type-5/type-6 pair, closed by a type-21 token; the values
                    // are discarded.
                    this.readToken(5);
                    this.readStringList();
                    this.readToken(8);
                    this.readToken(7);
                    this.readToken(6);
                    this.readToken(21);
                    break;
                }
                if (com.aspose.threed.TokenParser.Token.matchesText(token,"FILE_NAME"))
                {
                    // FILE_NAME has seven fields in fixed order: two optional strings, two string
                    // lists, then three optional strings. None of them is kept.
                    this.readToken(5);
                    this.readOptionalString();
                    this.readToken(8);
                    this.readOptionalString();
                    this.readToken(8);
                    this.readStringList();
                    this.readToken(8);
                    this.readStringList();
                    this.readToken(8);
                    this.readOptionalString();
                    this.readToken(8);
                    this.readOptionalString();
                    this.readToken(8);
                    this.readOptionalString();
                    this.readToken(6);
                    this.readToken(21);
                    break;
                }
                if (com.aspose.threed.TokenParser.Token.matchesText(token,"FILE_SCHEMA"))
                {
                    this.readToken(5);
                    String[] schemas = this.readStringList();
                    this.readToken(6);
                    this.readToken(21);
                    for (int index = 0; index < schemas.length; index++)
                    {
                        String schema;
                        int delim;

                        schema = schemas[index];
                        delim = schema.indexOf(' ');
                        if (delim != -1)
                        {
                            int usedAreaIdx = delim + 0;
                            String schemaName = schema.substring(0, usedAreaIdx);
                        }
                        // processSchema takes no argument and is called once for each string in
                        // the schema list.
                        this.processSchema();
                    }
                    break;
                }
                if (!com.aspose.threed.TokenParser.Token.matchesText(token,"ENDSEC"))
                {
                    break;
                }
                this.readToken(21);
                // Handlers are initialized only here, after the header has been read and every
                // processSchema call made, with the shared cache and this reader as owner.
                for (int index = 0; index < this.handlers.size(); index++) {
                    this.handlers.get(index).initialize(this.lexer, this.scene, this.entityIds, this.sharedEntityCache, this, factory);
                }
                this.expectKeyword("DATA");
                this.readToken(21);
                com.aspose.threed.TokenParser.Token t;
                while ((t = this.lexer.nextToken()).type == 22) {
                    int entityKey = ValueHelpers.parseInt(t.toString(), 0);
                    this.readToken(17);
                    // The value unreadTokens returns is stored as the start of this entity's body.
                    // The body is then skipped character by character instead of being tokenized.
                    int offset = this.lexer.unreadTokens();
                    this.entityIds.put(entityKey, offset);

                    // skip the entity body up to ';', ignoring quoted text
                    int ch;
                    do {
                        ch = this.lexer.nextChar();
                        // Codes 39 and 34 are the ASCII single and double quote. For a body
                        // containing 'a;b', the scan ends at the ';' after the closing quote, not
                        // the one inside.
                        if (ch == 39 || ch == 34) {
                            int quote = ch;

                            do {
                                int cc = this.lexer.nextChar();
                                if (cc == -1) {
                                    break;
                                }
                                if (cc == quote) {
                                    break;
                                }
                            }
                            while (true);
                        }
                    }
                    while (ch != -1 && ch != 59);
                }

                // The first token that is not type 22 must be the ENDSEC identifier closing the
                // data section.
                this.check((t.type == 15));
                this.check(com.aspose.threed.TokenParser.Token.matchesText(t, "ENDSEC"));
                this.readToken(21);
                this.expectKeyword("END-ISO-10303-21");
                this.readToken(21);
                // Entities are resolved only after the whole data section is indexed, so
                // references to entities that appear later can be followed.
                this.loadShellModels();
                return;
            }

            while (true);

        }
        while (true);
    }

    protected ExpressLexer createLexer(Stream stream)
    {
        return new ExpressLexer(stream);
    }

    protected abstract void processSchema();

    @Override
    public final Object resolveEntity(String typeName, int entityId, boolean indirect) throws java.io.IOException, com.aspose.threed.ParseException {
        // Handlers are tried in list order, and the first result other than UNHANDLED wins,
        // IGNORED included. If every handler declines, the result is null.
        for (int index = 0; index < this.handlers.size(); index++) {
            StepEntityParser handler = this.handlers.get(index);
            Object obj = handler.resolveEntity(typeName, entityId, indirect);
            if (obj != UNHANDLED)
            {
                return obj;
            }
        }
        return null;
    }

    private HashMap<Integer, Object> sharedEntityCache;

    protected ArrayList<StepEntityParser> handlers;

    /**
     * Both collections exist from construction, so handlers can be added before importInto runs.
     */
    public StepFileReader() {
        this.sharedEntityCache = new HashMap<Integer, Object>();
        this.handlers = new ArrayList<StepEntityParser>();
    }
}
