/*
 * Parses the text form of a USD layer into a CrateContainer: a tree of ElementNode prims and
 * properties whose records are PropertyNode chains. readLayer drives a recursive descent in which
 * readPrimBody passes each statement to readPrimItem, which picks readPrim, readVariantSet,
 * readRelationship or readAttribute; values come from readTypedValue when a type id is known, else
 * readValue. currentPrim is the base for relative target paths and is swapped around each nested
 * prim. After reading, resolveReferences copies each node's records into the layer's fieldList and
 * replaces LayerReference values with ElementNodes, parsing referenced .usd/.usda files into a
 * cache shared by nested parses.
 */
package com.aspose.threed;
import com.aspose.threed.TokenParser.Token;
import com.aspose.threed.utils.Stream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances are made only by parseInto, one per stream, and each reads a single layer.
 */
final class UsdAsciiParser {
    /**
     * Unresolved reference built by readReference; resolveReferences later swaps it for the
     * ElementNode it names. A null assetPath means the layer being parsed. A null primPath is
     * never resolved: a single value keeps the LayerReference, an array drops it, and an
     * ArrayDelta list gets null in its place.
     */
    static final class LayerReference {
        public String assetPath;
        public String primPath;
    }

    /**
     * Shared instances: readValue and readTypedValue return noneValue for None, and readAttribute
     * tests for it by identity, so it must stay one object per parser.
     */
    private TypedValue noneValue;
    private TypedValue trueValue;
    private TypedValue falseValue;
    private IOConfig config;
    private Logger reporter;
    private CrateContainer layer;
    private UsdaTokenizer reader;
    /**
     * Prim that relative target paths start from; readPrim sets it for the length of a nested body
     * and restores the previous one afterwards.
     */
    private ElementNode currentPrim;
    /**
     * Cache of parsed layers keyed by path with forward slashes; parseInto replaces the
     * constructor's map with the caller's, so nested parses of referenced files see the same
     * entries.
     */
    private HashMap<String, CrateContainer> layerCache;
    private ArrayList<String> stringTable;

    /**
     * Parses one layer from stream and returns it with references already resolved. A fresh cache
     * is made per call, so layers loaded here are not shared with other calls. Parse and I/O
     * errors, including those from referenced files other than a missing file, reach the caller.
     */
    public static CrateContainer parseLayer(Logger reporter, IOConfig config, Stream stream) throws IOException,
            ParseException {
        HashMap<String, CrateContainer> cache = new HashMap<>();
        CrateContainer layer = newLayer();
        // A null or empty file name skips the self registration, so a reference back to this file
        // would parse it again as a separate layer.
        if (config.getFileName() != null && config.getFileName().length() != 0) {
            // register the layer under its own file name so references back to this file resolve to it
            cache.put("./" + PathUtils.getBaseName(config.getFileName()), layer);
        }
        parseInto(reporter, config, stream, layer, cache);
        return layer;
    }

    /**
     * Every layer starts with an empty-named root at index 0 of nodes; addPrim gives later nodes
     * the positions after it.
     */
    private static CrateContainer newLayer() {
        CrateContainer layer = new CrateContainer();
        layer.rootNode = new ElementNode(layer, "", 0);
        layer.nodes.add(layer.rootNode);
        return layer;
    }

    /**
     * Parses stream into an existing layer. config and layerCache must be set before readLayer,
     * because loadReferencedLayer reads both while resolving. loadReferencedLayer calls back into
     * this method for each new file, so the parse recurses once per level of nested references.
     */
    private static void parseInto(Logger reporter, IOConfig config, Stream stream, CrateContainer layer,
            HashMap<String, CrateContainer> layerCache) throws IOException,
            ParseException {
        // The try-with-resources closes the text reader once parsing and reference resolution end,
        // also when an error is thrown.
        try (Utf8TextReader br1 = new Utf8TextReader(stream);) {
            UsdAsciiParser parser = new UsdAsciiParser(reporter, br1);
            parser.config = config;
            parser.layerCache = layerCache;
            parser.readLayer(layer);
        }
    }

    /**
     * Checked failures during set-up are rethrown unchecked. The layerCache made here is only a
     * default that parseInto overwrites.
     */
    private UsdAsciiParser(Logger reporter, Utf8TextReader reader) {
        try {
            this.noneValue = new TypedValue(51, null);
            this.trueValue = new TypedValue(1, true);
            this.falseValue = new TypedValue(1, false);
            this.layerCache = new HashMap<String, CrateContainer>();
            this.stringTable = new ArrayList<String>();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.reporter = reporter;
        this.reader = new UsdaTokenizer(reader);
    }

    /**
     * Appends a node to the layer and links it under parent. position equals the node's index in
     * layer.nodes, e.g. the first prim added after the root gets 1. A second child with the same
     * name is added to childList again and replaces the earlier entry in children; readPrim and
     * the property readers call findChild first to reuse an existing node.
     */
    private ElementNode addPrim(ElementNode parent, String name, int fieldCount, int flags) {
        ElementNode node = new ElementNode(this.layer, name, fieldCount);
        node.flags = flags;
        node.position = this.layer.nodes.size();
        this.layer.nodes.add(node);
        node.parent = parent;
        parent.childList.add(node);
        parent.children.put(name, node);
        return node;
    }

    /**
     * Reads the whole text as the root's body, which has no opening token and runs until token
     * type 0, after consuming an optional token of type 17. Resolution must come last, since
     * references may point at prims declared further down the file.
     */
    private void readLayer(CrateContainer layer) throws IOException,
            ParseException {
        this.layer = layer;
        this.layer.rootNode.flags = 7;
        this.reader.accept(17);
        this.currentPrim = this.layer.rootNode;
        this.readPrimBody(layer.rootNode, true, null, null);
        this.layer.strings = this.stringTable.toArray(new String[this.stringTable.size()]);
        this.resolveReferences();
    }

    /**
     * Flattens the node's record chain into the layer-wide fieldList: propertyRange records where
     * the run starts, the run ends with a null, and the same fields are appended to fieldSets
     * without the null. A node with records but flags 0 is rejected with IllegalStateException.
     * For example, with fieldList holding 5 entries and a node with 3 records, the index is 5, the
     * fields land at 5 to 7 and the null at 8.
     */
    private void buildPropertyList(ElementNode node) throws IOException,
            ParseException {
        if (node.lastEntry == null) {
            return;
        }
        ArrayList<UsdCrateField> fields = new ArrayList<UsdCrateField>();
        collectEntries(fields, node.lastEntry);
        if (fields.isEmpty()) {
            return;
        }
        if (node.flags == 0) {
            throw new IllegalStateException();
        }
        int flags = node.flags;
        node.propertyRange = new SpecEntry(node, this.layer.fieldList.size(), flags);
        this.layer.fieldList.addAll(fields);
        this.layer.fieldList.add(null);
        this.layer.fieldSets.addAll(fields);
        skipEntries(node, node.lastEntry);
    }

    /**
     * Recurses to the end of the next chain before adding, so the entry reached last is added
     * first and the sink holds the chain in reverse order; the recursion depth equals the chain
     * length.
     */
    private void collectEntries(ArrayList<UsdCrateField> sink, PropertyNode node) {
        if (node == null) {
            return;
        }
        collectEntries(sink, node.next);
        sink.add(UsdCrateField.create(node.key, (byte) node.kind, node.value));
    }

    private void skipEntries(ElementNode node, PropertyNode entry) throws IOException,
            ParseException {
        while (entry != null) {
            entry = entry.next;
        }
    }

    /**
     * Runs once per layer after parsing. Each node's records are flattened, then every field in
     * its null-terminated run has LayerReference values replaced by ElementNodes. Paths resolve
     * from the parent of the node holding the field, so for a property that is its prim.
     */
    private void resolveReferences() throws IOException,
            ParseException {
        for (int i = 0; i < this.layer.nodes.size(); ++i) {
            ElementNode node = this.layer.nodes.get(i);
            this.buildPropertyList(node);
            if (node.propertyRange != null) {
                UsdCrateField f = null;
                // The run starts at propertyRange.index and stops at the null that
                // buildPropertyList appended after it.
                for (int j = node.propertyRange.index; (f = this.layer.fieldList.get(j)) != null; ++j) {
                    if (f == null) {
                        continue;
                    }
                    if (f.value instanceof LayerReference) {
                        LayerReference reference = (LayerReference) f.value;
                        if (reference.primPath == null) {
                            continue;
                        }
                        // A missing file or one without a .usd or .usda extension gives null, and
                        // the field keeps its LayerReference.
                        CrateContainer refLayer = this.loadReferencedLayer(reference.assetPath);
                        if (refLayer == null) {
                            continue;
                        }
                        // resolvePath reports an error and returns null for a path it cannot find,
                        // so the field may end up null.
                        f.value = this.resolvePath(refLayer, node.parent, reference.primPath);
                    } else if (f.value instanceof LayerReference[]) {
                        LayerReference[] refs = (LayerReference[]) f.value;
                        // Skipped entries are left out, so the ElementNode[] can be shorter than
                        // the source, e.g. three references with one lacking a prim path give two
                        // nodes.
                        ArrayList<ElementNode> newRefs = new ArrayList<ElementNode>(refs.length);
                        for (int k = 0; k < refs.length; ++k) {
                            LayerReference reference = refs[k];
                            if (reference.primPath == null) {
                                continue;
                            }
                            CrateContainer refLayer = this.loadReferencedLayer(reference.assetPath);
                            if (refLayer == null) {
                                continue;
                            }
                            newRefs.add(this.resolvePath(refLayer, node.parent, reference.primPath));
                        }
                        f.value = newRefs.toArray(new ElementNode[newRefs.size()]);
                    } else if (f.value instanceof ArrayDelta) {
                        ArrayDelta delta = (ArrayDelta) f.value;
                        // Only the explicit, add, prepend and append lists are resolved, in place;
                        // entries that cannot be resolved become null, so each list keeps its
                        // length. Other lists of the delta keep their values.
                        for (Object[] refs : new Object[][] { delta.getExplicit(), delta.getAdd(), delta.getPrepend(), delta.getAppend() }) {
                            for (int k = 0; refs != null && k < refs.length; ++k) {
                                if (refs[k] instanceof LayerReference) {
                                    LayerReference reference = (LayerReference) refs[k];
                                    CrateContainer refLayer = reference.primPath == null ? null : this.loadReferencedLayer(reference.assetPath);
                                    refs[k] = refLayer == null ? null : this.resolvePath(refLayer, node.parent, reference.primPath);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks path from context one name at a time; a leading slash restarts from the layer's root.
     * A name ends at the next slash or, when none is left, at the next dot, and .. steps to the
     * parent. For /World/Cube.size: start 1 gives World up to the slash at 6, then Cube up to the
     * dot at 11, then size; that last step sets start to 0, which ends the loop. The first missing
     * name is reported and null returned.
     */
    private ElementNode resolvePath(CrateContainer layer, ElementNode context, String path) {
        ElementNode node = context;
        int start = 0;
        if (path.charAt(0) == '/') {
            node = layer.rootNode;
            ++start;
        }
        while (true) {
            int next = path.indexOf('/', start + 1);
            if (next == -1) {
                next = path.indexOf('.', start + 1);
            }
            String name = next == -1 ? path.substring(start) : path.substring(start, start + (next - start));
            ElementNode child = "..".equals(name) ? node.parent : node.findChild(name);
            if (child == null) {
                reporter.error(String.format("Cannot locate from path %s", path));
                return null;
            }
            start = next + 1;
            node = child;
            if (start <= 0) {
                break;
            }
        }
        return node;
    }

    /**
     * Finds the layer for an asset path. null means the current layer; a missing cache, config or
     * file system gives null; a cached path returns the cached layer; otherwise only .usd and
     * .usda extensions, in any letter case, are parsed, and a missing file gives null. Other I/O
     * and parse errors propagate.
     */
    private CrateContainer loadReferencedLayer(String path) throws IOException,
            ParseException {
        CrateContainer[] cached = new CrateContainer[1];
        if (path == null) {
            return this.layer;
        }
        if (this.layerCache == null) {
            return null;
        }
        if (this.config == null) {
            return null;
        }
        if (config.getFileSystem() == null) {
            return null;
        }
        // Keys use forward slashes so both separator styles hit the same entry, while the file
        // system still receives the path as written.
        String normalizedPath = path.replace('\\', '/');
        if (PathUtils.tryGetValue(this.layerCache, normalizedPath, cached)) {
            return cached[0];
        } else {
            String ext = PathUtils.getExtension(path).toLowerCase();
            if (!".usd".equals(ext) && !".usda".equals(ext)) {
                return null;
            }
            try {
                try (Stream stream = config.getFileSystem().readFile(path, config)) {
                    cached[0] = newLayer();
                    // The new layer enters the cache before it is parsed, so a file that
                    // references itself, or one that references it back, gets this layer from the
                    // cache instead of being parsed again without end.
                    this.layerCache.put(normalizedPath, cached[0]);
                    parseInto(this.reporter, this.config, stream, cached[0], this.layerCache);
                }
            } catch (FileNotFoundException e) {
                return null;
            }
            return cached[0];
        }
    }

    /**
     * Reads a variantSet: after the set name come token types 18 and 1, then one string-named
     * block per variant until the closing token. The set becomes a prim named {name=} and each
     * variant a prim named {name=value} under the same parent, not under the set node, e.g. set
     * shape with variants box and ball gives {shape=}, {shape=box} and {shape=ball}. Variant names
     * go into variantChildren on the set node and the set name into result.
     */
    private void readVariantSet(ElementNode parent, ArrayList<String> result) throws IOException,
            ParseException {
        String name = this.readString();
        result.add(name);
        ElementNode node = this.addPrim(parent, "{" + name + "=}", 1, 11);
        ArrayList<String> variants = new ArrayList<String>();
        this.expect(18);
        this.expect(1);
        while (!this.atBlockEnd()) {
            String variant = this.readString();
            ElementNode child = this.addPrim(parent, "{" + name + "=" + variant + "}", 1, 10);
            ArrayList<String> items = new ArrayList<String>();
            variants.add(variant);
            // Each variant is read as a prim body, so it may carry metadata, nested prims and
            // properties.
            this.readPrimBody(child, false, null, null);
        }
        node.addRecord("variantChildren", 41, false).value = variants.toArray(new String[variants.size()]);
    }

    /**
     * Consumes the token of type 2 that closes a block and reports whether it was there.
     */
    private boolean atBlockEnd() throws IOException,
            ParseException {
        return this.reader.accept(2);
    }

    final String readString() throws IOException,
            ParseException {
        return this.expect(7).toString();
    }

    /**
     * Reads one def, over or class prim, with specifier 0, 1 or 2 as readPrimItem passes it. An
     * optional type name is an identifier before the quoted name. A prim whose name already exists
     * under parent is reused, so a later over adds to the node of an earlier def.
     */
    private void readPrim(int specifier, ElementNode parent, ArrayList<String> result) throws IOException,
            ParseException {
        String typeName = null;
        Token token = this.reader.nextToken();
        // The check only looks at the coming token; expect(15) is what takes the type name.
        if (token.hasType(15)) {
            // declare type name
            typeName = this.expect(15).toString();
        }
        String name = this.readString();
        ElementNode oldPrim = this.currentPrim;
        ElementNode node = parent.findChild(name);
        if (node == null) {
            node = this.addPrim(parent, name, 1, 6);
        }
        // Relative target paths inside the body resolve against this prim until the old one is
        // restored.
        this.currentPrim = node;
        node.addRecord("specifier", 42, false).value = new TypedValue(42, specifier);
        this.readPrimBody(node, false, typeName, result);
        this.currentPrim = oldPrim;
    }

    /**
     * Fills a prim from metadata and then an optional body. The root body (isDoc) has no opening
     * token and runs until token type 0; other bodies need the opening token of type 1, and
     * without it the prim gets only metadata. primChildren is always written, even when empty,
     * while properties and variantSetChildren are written only when non-empty.
     */
    private void readPrimBody(ElementNode node, boolean isDoc, String typeName, ArrayList<String> result) throws IOException,
            ParseException {
        if (typeName != null) {
            node.addRecord("typeName", 11, false).value = typeName;
            node.typeName = typeName;
        }
        // result is the parent's item list, so the name is recorded there once per def, over or
        // class statement, a reused prim included.
        if (result != null) {
            result.add(node.name);
        }
        this.readMetadata(node);
        ArrayList<String> props = new ArrayList<String>();
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> variants = new ArrayList<String>();
        if (isDoc || this.reader.accept(1)) {
            while (!this.atBodyEnd(isDoc)) {
                this.readPrimItem(node, items, props, variants);
            }
        }
        node.addRecord("primChildren", 41, false).value = items.toArray(new String[items.size()]);
        if (!props.isEmpty()) {
            node.addRecord("properties", 41, false).value = props.toArray(new String[props.size()]);
        }
        if (!variants.isEmpty()) {
            node.addRecord("variantSetChildren", 41, false).value = variants.toArray(new String[variants.size()]);
        }
    }

    private boolean atBodyEnd(boolean isDoc) throws IOException,
            ParseException {
        if (isDoc) {
            return this.reader.peekIs(0);
        } else {
            return this.atBlockEnd();
        }
    }

    /**
     * Keywords are tried in order; anything else is a property, handled by readRelationship when
     * it opens with a list-op keyword and by readAttribute otherwise.
     */
    private void readPrimItem(ElementNode node, ArrayList<String> items, ArrayList<String> props, ArrayList<String> xdefs) throws IOException,
            ParseException {
        if (this.matchKeyword("def")) {
            this.readPrim(0, node, items);
        } else if (this.matchKeyword("variantSet")) {
            this.readVariantSet(node, xdefs);
        } else if (this.matchKeyword("over")) {
            this.readPrim(1, node, items);
        } else if (this.matchKeyword("class")) {
            this.readPrim(2, node, items);
        } else if (!this.readRelationship(node, props)) {
            this.readAttribute(node, props);
        }
    }

    /**
     * Handles a property statement that starts with a list-op keyword, returning false with the
     * token pushed back when none is there. rel gives type 34; otherwise a type name follows. A
     * name ending in .connect is trimmed, e.g. inputs:a.connect (16 chars) becomes inputs:a, and
     * its value is read as paths into connectionPaths. reorder properties sets propertyOrder on
     * the prim; any other statement merges the value into the property's ArrayDelta through
     * applyListOp.
     */
    private boolean readRelationship(ElementNode node, ArrayList<String> properties) throws IOException,
            ParseException {
        int op = this.readListOp();
        boolean[] arrayFlag = new boolean[1];
        if (op == -1) {
            return false;
        }
        boolean isArray = false;
        boolean isRel = this.matchKeyword("rel");
        int type = 34;
        if (!isRel) {
            type = this.readTypeName(arrayFlag, null);
            isArray = arrayFlag[0];
        }
        String id = this.readIdentifier();
        Object value = null;
        this.expect(18);
        int valueType = type;
        String valueId = isRel ? "targetPaths" : "default";
        if (id != null && id.endsWith(".connect")) {
            id = id.substring(0, 0 + (id.length() - 8));
            valueId = "connectionPaths";
            valueType = 34;
        }
        if (node != null) {
            if ("properties".equals(id) && op == 4) {
                Object order = this.readTypedValue(41, isArray);
                node.addRecord("propertyOrder", 41, false).value = order;
            } else {
                value = this.readTypedValue(valueType, isArray);
                // The property node is made on first sight only, so repeated list-op statements on
                // one name share a node.
                ElementNode f = node.findChild(id);
                if (f == null) {
                    properties.add(id);
                    f = this.addPrim(node, id, type, isRel ? 8 : 1);
                }
                // getOrAddField reuses the record for valueId, so e.g. a prepend and then an
                // append on one relationship fill two lists of the same ArrayDelta.
                PropertyNode field = this.getOrAddField(f, valueId, valueType);
                if (field.value == null) {
                    field.value = new ArrayDelta();
                }
                ArrayDelta delta = (ArrayDelta) field.value;
                applyListOp(delta, op, (Object[]) value);
            }
        }
        return true;
    }

    /**
     * Maps a list-op keyword to its code: prepend 1, append 2, delete 3, reorder 4, add 5, the
     * same codes readListOpKind and applyListOp use. Any other token is pushed back and -1
     * returned, so the caller can read the statement another way.
     */
    private int readListOp() throws IOException,
            ParseException {
        Token token = this.reader.peekToken();
        if (Token.matchesText(token, "reorder")) {
            return 4;
        } else if (Token.matchesText(token, "add")) {
            return 5;
        } else if (Token.matchesText(token, "prepend")) {
            return 1;
        } else if (Token.matchesText(token, "append")) {
            return 2;
        } else if (Token.matchesText(token, "delete")) {
            return 3;
        } else {
            this.reader.unread(token);
            return -1;
        }
    }

    /**
     * Reads an attribute, or a rel without list op: optional custom then uniform in that order, a
     * type name (an unknown one throws UnsupportedOperationException), a possibly dotted name, an
     * optional value after token type 18, optional metadata and an optional token of type 21.
     */
    private void readAttribute(ElementNode node, ArrayList<String> properties) throws IOException,
            ParseException {
        StringBuilder typeName = new StringBuilder();
        boolean isCustom = this.reader.acceptText(15, "custom");
        boolean isUniform = this.reader.acceptText(15, "uniform");
        boolean[] arrayFlag = new boolean[1];
        int type = this.readTypeName(arrayFlag, typeName);
        boolean isArray = arrayFlag[0];
        if (type == -1) {
            unsupportedType();
        }
        String typeNameString = typeName.toString();
        String name = this.readIdentifier();
        boolean isRel = "rel".equals(typeNameString);
        String valueName = isRel ? "targetPaths" : "default";
        // Text after the last dot picks the record key: xformOp:translate.timeSamples gives the
        // property xformOp:translate and the key timeSamples. Without a dot the key is default, or
        // targetPaths for rel.
        int split = name.lastIndexOf('.');
        if (split != -1) {
            valueName = name.substring(split + 1);
            name = name.substring(0, split + 0);
        }
        ElementNode f = null;
        if (node != null) {
            f = node.findChild(name);
            if (f == null) {
                // New properties get flags 8 for rel and 1 otherwise, and are listed in properties
                // only on first sight.
                f = this.addPrim(node, name, 3, isRel ? 8 : 1);
                if (properties != null) {
                    properties.add(name);
                }
            }
        }
        if (isUniform) {
            f.addRecord("variability", 44, false).value = new TypedValue(44, 1);
        }
        if (isCustom) {
            f.addRecord("custom", 1, false).value = true;
        }
        // Without a value only the declaration, its typeName, flags and metadata are recorded.
        if (this.reader.accept(18)) {
            int valueType = type;
            Object value = null;
            // Time samples are read per sample with the declared type and stored as a ValueBuffer
            // under type id 46.
            if ("timeSamples".equals(valueName)) {
                value = this.readTimeSamples(type, isArray);
                valueType = 46;
            } else if ("connect".equals(valueName)) {
                value = this.readTypedValue(34, false);
                if (value instanceof LayerReference) {
                    value = new LayerReference[] { (LayerReference) value };
                }
                valueType = 34;
                valueName = "connectionPaths";
            } else {
                value = this.readTypedValue(valueType, isArray);
                // A rel value always becomes an ArrayDelta: None or no value gives an empty one,
                // and an Object[] of targets is wrapped by the ArrayDelta constructor.
                if (isRel) {
                    if (value == null || value == noneValue) {
                        value = new ArrayDelta();
                    } else {
                        if (value instanceof Object[])
                            value = new ArrayDelta((Object[]) value);
                    }
                }
            }
            if (f != null) {
                f.addRecord(valueName, valueType, isArray).value = value;
            }
        }
        // The stored type name keeps any [] suffix, e.g. float3[].
        if (!isRel) {
            f.addRecord("typeName", 11, false).value = typeNameString;
        }
        // Metadata follows only when the next token is of type 5, the token readMetadata opens
        // with.
        if (this.reader.peekIs(5)) {
            this.readMetadata(f);
        }
        this.reader.accept(21);
    }

    /**
     * Reads a metadata block opened by token type 5 and closed by type 6; without it node is left
     * unchanged. A leading string becomes doc. Each entry is an optional list-op keyword, a name
     * and a value. Plain entries of non-reference types become records, read with readValue when
     * getMetadataTypeId does not know the name. Entries with a list op or a reference type merge
     * into an ArrayDelta under mapLegacyName's key; there an unknown name throws. For example,
     * prepend references gives op 1 and type 35, so its Object[] of LayerReference lands in the
     * prepend list of the references record.
     */
    private void readMetadata(ElementNode node) throws IOException,
            ParseException {
        if (!this.reader.accept(5)) {
            return;
        }
        if (this.reader.peekIs(7)) {
            String docString = this.readString();
            node.addRecord("doc", 10, false).value = docString;
        }
        while (!this.reader.accept(6)) {
            int op = this.readListOpKind();
            String attributeName = this.readIdentifier();
            this.expect(18);
            int type = getMetadataTypeId(attributeName);
            if (op == 0 && !isReferenceType(type)) {
                Object value = null;
                if (type == -1) {
                    value = this.readValue();
                } else {
                    value = this.readTypedValue(type, false);
                }
                if (node != null) {
                    node.addRecord(attributeName, type, false).value = value;
                }
            } else {
                if (type == -1) {
                    throw new UnsupportedOperationException();
                }
                Object[] value = (Object[]) this.readTypedValue(type, false);
                PropertyNode f = this.getOrAddField(node, mapLegacyName(attributeName), type);
                if (f.value == null) {
                    f.value = new ArrayDelta();
                }
                ArrayDelta delta = (ArrayDelta) f.value;
                applyListOp(delta, op, value);
            }
            // Each entry may end with an optional token of type 21.
            this.reader.accept(21);
        }
    }

    /**
     * Stores value in the delta slot named by op; op 0 sets the explicit list and seals the delta.
     * Codes outside 0 to 5 leave the delta unchanged.
     */
    private static void applyListOp(ArrayDelta delta, int op, Object[] value) {
        switch(op) {
        case 0:
            delta.setExplicit(value);
            delta.seal(true);
            break;
        case 1:
            delta.setPrepend(value);
            break;
        case 2:
            delta.setAppend(value);
            break;
        case 3:
            delta.setDelete(value);
            break;
        case 4:
            delta.setReorder(value);
            break;
        case 5:
            delta.setAdd(value);
            break;
        }
    }

    /**
     * Like readListOp but for metadata, returning 0 when no list-op keyword starts the entry.
     * nextToken only looks at the token; peekToken then takes the matched keyword so
     * readIdentifier sees the name. Tokens that are not identifiers are left in place.
     */
    private int readListOpKind() throws IOException,
            ParseException {
        Token token = this.reader.nextToken();
        if (token.hasType(15)) {
            if (Token.matchesText(token, "append")) {
                this.reader.peekToken();
                return 2;
            } else if (Token.matchesText(token, "prepend")) {
                this.reader.peekToken();
                return 1;
            } else if (Token.matchesText(token, "add")) {
                this.reader.peekToken();
                return 5;
            } else if (Token.matchesText(token, "delete")) {
                this.reader.peekToken();
                return 3;
            } else if (Token.matchesText(token, "reorder")) {
                this.reader.peekToken();
                return 4;
            }
        }
        return 0;
    }

    /**
     * Returns the record for key on node, adding one with typeId when the chain has none, so
     * list-op statements on one key build up a single record.
     */
    private PropertyNode getOrAddField(ElementNode node, String key, int typeId) {
        if (node.lastEntry != null) {
            PropertyNode f = this.findField(node.lastEntry, key);
            return f != null ? f : node.addRecord(key, typeId, false);
        }
        return node.addRecord(key, typeId, false);
    }

    /**
     * Linear search down the next chain from node; null when no key matches.
     */
    private PropertyNode findField(PropertyNode node, String id) {
        while (node != null) {
            if (PathUtils.objectsEqual(node.key, id)) {
                return node;
            }
            node = node.next;
        }
        return null;
    }

    /**
     * Type ids whose metadata always takes the ArrayDelta path in readMetadata, even without a
     * list op; among the names getMetadataTypeId knows these are apiSchemas 32, variantSets 33,
     * inherits 34, references 35, inactiveIds 37 and payload 55.
     */
    private static boolean isReferenceType(int typeId) {
        switch (typeId) {
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 54:
        case 55:
            return true;
        default:
            return false;
        }
    }

    /**
     * Type ids for known metadata names, matched case-sensitively; any other name gives -1, which
     * readMetadata reads with the untyped readValue.
     */
    private static int getMetadataTypeId(String name) {
        if ("references".equals(name)) {
            return 35;
        } else if ("subLayers".equals(name)) {
            return 50;
        } else if ("payload".equals(name)) {
            return 55;
        } else if ("inherits".equals(name)) {
            return 34;
        } else if ("apiSchemas".equals(name)) {
            return 32;
        } else if ("variantSets".equals(name)) {
            return 33;
        } else if ("variants".equals(name)) {
            return 45;
        } else if ("elementSize".equals(name)) {
            return 3;
        } else if ("inactiveIds".equals(name)) {
            return 37;
        } else if ("metersPerUnit".equals(name)) {
            return 9;
        } else if ("properties".equals(name)) {
            return 41;
        } else if ("primChildren".equals(name)) {
            return 41;
        } else if ("variantSetChildren".equals(name)) {
            return 41;
        } else if ("active".equals(name)) {
            return 1;
        } else if ("kind".equals(name)) {
            return 11;
        } else if ("interpolation".equals(name)) {
            return 11;
        } else if ("upAxis".equals(name)) {
            return 11;
        } else if ("startTimeCode".equals(name) || "timeCodesPerSecond".equals(name) || "endTimeCode".equals(name)) {
            return 9;
        } else {
            return -1;
        }
    }

    /**
     * Renames three metadata keys when they are stored as list-op records, e.g. inherits becomes
     * inheritPaths; other names pass through.
     */
    private static String mapLegacyName(String name) {
        if ("inherits".equals(name)) {
            return "inheritPaths";
        } else if ("variants".equals(name)) {
            return "variantSelection";
        } else if ("variantSets".equals(name)) {
            return "variantSetNames";
        } else {
            return name;
        }
    }

    /**
     * Reads a value without a declared type, choosing by its first token: a dictionary, a string,
     * a bracketed list as ArrayList, a number tuple as Vector2 to Vector4, a number as Double,
     * true, false or None as the shared TypedValues, a prim path as an unresolved LayerReference,
     * or an asset path as a NodeBinding. Other tokens throw UnsupportedOperationException. The
     * first token is taken up front, so cases that reread it push it back first.
     */
    final Object readValue() throws IOException,
            ParseException {
        Token token = this.reader.peekToken();
        switch(token.type) {
        case 1:
            return this.readDictionary();
        case 7:
            this.reader.unread(token);
            return this.readString();
        case 3:
            ArrayList<Object> result = new ArrayList<Object>();
            this.reader.unread(token);
            // Each item recurses into readValue, so lists may nest; checked exceptions are wrapped
            // because accept cannot throw them.
            this.readItems(new PostAction() {
                @Override
                public final void accept(Object arg) {
                    try {
                        result.add(readValue());
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            return result;
        // The tuple's opening token is already taken; numbers separated by token type 8 are
        // collected until type 6, and their count picks the result, e.g. three numbers give a
        // Vector3. One number, or five and more, throw ImportException.
        case 5:
            ArrayList<Object> data = new ArrayList<Object>();
            do {
                data.add(ValueHelpers.parseDouble(this.expect(13).toString()));
            } while (this.reader.accept(8));
            this.expect(6);
            if (data.size() == 2) {
                return new Vector2(((Double) data.get(0)).doubleValue(), ((Double) data.get(1)).doubleValue());
            } else if (data.size() == 3) {
                return new Vector3(((Double) data.get(0)).doubleValue(), ((Double) data.get(1)).doubleValue(), ((Double) data.get(2)).doubleValue());
            } else if (data.size() == 4) {
                return new Vector4(((Double) data.get(0)).doubleValue(), ((Double) data.get(1)).doubleValue(),
                        ((Double) data.get(2)).doubleValue(), ((Double) data.get(3)).doubleValue());
            } else {
                throw new ImportException(ErrorMessages.getString6());
            }
        case 13:
            return Double.parseDouble(token.toString());
        case 15:
            if (Token.matchesText(token, "true") || Token.matchesText(token, "True")) {
                return this.trueValue;
            } else if (Token.matchesText(token, "false") || Token.matchesText(token, "False")) {
                return this.falseValue;
            } else if (Token.matchesText(token, "None")) {
                return this.noneValue;
            }
            throw new UnsupportedOperationException();
        case 19:
            this.reader.unread(token);
            return this.readReference();
        // An asset path, optionally followed by a prim path and a block of offset and scale. The
        // prim path is resolved at once through resolveTargetPrim, creating prims that do not
        // exist yet. targetPath is read before acceptToken refills token with the prim path. The
        // Range holds offset as min and scale as max, defaulting to 0 and 1, e.g. offset = 10
        // alone gives Range(10, 1).
        case 20:
            String targetPath = token.toString();
            ElementNode targetPrim = null;
            Range offset = null;
            if (this.reader.acceptToken(19, token)) {
                targetPrim = this.resolveTargetPrim(token.toString());
            }
            if (this.reader.accept(5)) {
                double min = 0, max = 1.0;
                for (int i = 0; !this.reader.accept(6); ++i) {
                    if (i > 0) {
                        this.expect(8);
                    }
                    String propertyName = this.expect(15).toString();
                    this.expect(18);
                    String value = this.expect(13).toString();
                    if ("offset".equals(propertyName)) {
                        min = ValueHelpers.parseDouble(value);
                    } else if ("scale".equals(propertyName)) {
                        max = ValueHelpers.parseDouble(value);
                    } else {
                        throw new RuntimeException(String.format("Unsupported reference parameter %s", propertyName));
                    }
                }
                offset = new Range(min, max);
            }
            return new NodeBinding(targetPath, targetPrim, offset, null);
        default:
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Resolves a target path against currentPrim, creating on the way any prim or property that
     * does not exist, so an unknown name never fails here. A dot followed by anything but a slash
     * splits off a property name, e.g. /A/B.size gives prim path /A/B and property size, while ./x
     * keeps its dot. ./ starts at currentPrim, ../ at its parent and / at the layer root.
     */
    private ElementNode resolveTargetPrim(String path) {
        ElementNode context = this.currentPrim;
        int start = 0;
        String property = null;
        String actualPath = path;
        int i = actualPath.lastIndexOf('.');
        if (i != -1 && (i + 1) < path.length()) {
            if (path.charAt(i + 1) == '/') {
                // it is the case of './tea'
            } else {
                property = actualPath.substring(i + 1);
                actualPath = actualPath.substring(0, i + 0);
            }
        }
        if (actualPath.startsWith("./")) {
            start = 1;
            context = this.currentPrim;
        } else if (actualPath.startsWith("../")) {
            start = 2;
            context = this.currentPrim.parent;
        } else if (actualPath.startsWith("/")) {
            start = 0;
            context = this.layer.rootNode;
        }
        // start marks the character before the next name, which the +1 skips. For /A/B: start 0
        // gives A up to the slash at 2, start 2 gives B up to the end at 4, and start 4 ends the
        // loop. For ./C, start 1 gives C.
        while (start < actualPath.length()) {
            int end = actualPath.indexOf('/', start + 1);
            end = (end == -1) ? actualPath.length() : end;
            String id = actualPath.substring(start + 1, start + 1 + (end - start - 1));
            ElementNode entry = context.findChild(id);
            if (entry == null) {
                // Missing prims are added with the flags 6 that readPrim uses, missing properties
                // below with flags 1.
                entry = this.addPrim(context, id, 1, 6);
            }
            context = entry;
            start = end;
        }
        if (property != null) {
            ElementNode field = context.findChild(property);
            if (field == null) {
                field = this.addPrim(context, property, 3, 1);
            }
            return field;
        } else {
            return context;
        }
    }

    /**
     * Reads an optional asset path, then an optional prim path, into a LayerReference, followed by
     * an optional offset and scale block whose entries may end with token type 21; any other key
     * in the block throws ImportException.
     */
    final Object readReference() throws IOException,
            ParseException {
        LayerReference reference = new LayerReference();
        Range offset = null;
        if (this.reader.peekIs(20)) {
            reference.assetPath = this.reader.peekToken().toString();
        }
        if (this.reader.peekIs(19)) {
            reference.primPath = this.reader.peekToken().toString();
        }
        if (this.reader.accept(5)) {
            offset = new Range(0.0, 1.0);
            while (!this.reader.accept(6)) {
                String name = this.expect(15).toString();
                this.expect(18);
                String value = this.expect(13).toString();
                if ("offset".equals(name)) {
                    offset.setMin(ValueHelpers.parseDouble(value));
                } else if ("scale".equals(name)) {
                    offset.setMax(ValueHelpers.parseDouble(value));
                } else {
                    throw new ImportException("Unexpected USD LayerOffset property " + name);
                }
                this.reader.accept(21);
            }
        }
        return reference;
    }

    /**
     * Reads a list opened by token type 3 and closed by type 4, calling readItem once per element
     * with the tokenizer as argument. Elements are separated by type 8, and a separator before the
     * closer is allowed: for [1, 2,] the loop reads 1 and 2, takes the separator and stops at the
     * closer. An empty list calls readItem zero times. A missing separator or closer throws
     * ImportException.
     */
    private void readItems(PostAction readItem) throws IOException,
            ParseException {
        this.expect(3);
        while (true) {
            if (this.reader.accept(4)) {
                break;
            }
            readItem.accept(this.reader);
            if (this.reader.accept(8)) {
                continue;
            }
            if (!this.reader.accept(4)) {
                throw new ImportException(ErrorMessages.getString6());
            }
            break;
        }
    }

    /**
     * Reads a value of a type id from getTypeId or getMetadataTypeId. None gives the shared
     * noneValue for any type. With isArray a bracketed list is read into a container picked by
     * type; otherwise one scalar, tuple, matrix or list form is read. Ids without a case throw
     * UnsupportedOperationException.
     */
    private Object readTypedValue(final int type, final boolean isArray) throws IOException,
            ParseException {
        if (this.matchKeyword("None")) {
            return this.noneValue;
        }
        if (isArray) {
            switch(type) {
            // uchar, int and uint (2 to 4) become int[]; int64 (5) has no case here and takes the
            // default branch as an Object[] of Long, while uint64 (6) gives long[].
            case 2:
            case 3:
            case 4:
                final IndexList ints = new IndexList();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            ints.appendInt(Integer.parseInt(expect(13).toString()));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return ints.toIntArray();
            case 6:
                final ArrayList<Long> longs = new ArrayList<Long>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            longs.add(Long.parseLong(expect(13).toString()));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return ArrayConverter.toPrimitive(longs.toArray(new Long[longs.size()]));
            // float and double both become double[]; half (7) takes the default branch as an
            // Object[] of Double.
            case 8:
            case 9:
                final ArrayList<Double> items = new ArrayList<Double>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            items.add(Double.parseDouble(expect(13).toString()));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return ArrayConverter.toPrimitive(items.toArray(new Double[items.size()]));
            // Each element is read as a scalar of the same type and kept as its text.
            case 10:
            case 11:
                final ArrayList<String> strings = new ArrayList<String>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            strings.add(readTypedValue(type, false).toString());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return strings.toArray(new String[strings.size()]);
            // Asset arrays wrap a String[] in a TypedValue tagged 12, unlike the plain String[]
            // given for string and token.
            case 12:
                final ArrayList<String> list = new ArrayList<String>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            list.add((String) readTypedValue(10, false));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return new TypedValue(12, list.toArray(new String[list.size()]));
            case 15:
                final ArrayList<Matrix4> matrices = new ArrayList<Matrix4>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            matrices.add(Struct.byVal(readMatrix4()));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return matrices.toArray(new Matrix4[matrices.size()]);
            case 16:
            case 17:
            case 18:
                final ArrayList<Quaternion> quats = new ArrayList<Quaternion>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            quats.add(Struct.byVal(readQuaternion()));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return quats.toArray(new Quaternion[quats.size()]);
            // Tuple arrays go into packed containers: Vector2List and ListHolder hand back their
            // stores, while the CurveData itself is returned.
            case 19:
            case 20:
            case 21:
                final Vector2List vector2s = new Vector2List();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            vector2s.appendPoint(readVector2());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return vector2s.getStore();
            case 23:
            case 24:
            case 25:
                final ListHolder triplets = new ListHolder();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            triplets.addVector(readVector3());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return triplets.getStore();
            case 27:
            case 28:
            case 29:
                final CurveData quads = CurveData.ofVector4(10);
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            quads.addVector4(readVector4());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return quads;
            // timecode arrays become double[].
            case 56:
                final ArrayList<Double> codes = new ArrayList<Double>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            codes.add(Double.parseDouble(expect(13).toString()));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return ArrayConverter.toPrimitive(codes.toArray(new Double[codes.size()]));
            // Any other id gives an Object[] of scalar reads, e.g. bool[] holds Boolean values and
            // int2[] holds int[] elements.
            default:
                final ArrayList<Object> objs = new ArrayList<Object>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            objs.add(readTypedValue(type, false));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return objs.toArray(new Object[objs.size()]);
            }
        } else {
            switch(type) {
            case 47:
                return this.readReference();
            // Accepts true or false, or a number where 0 is false and any other number true.
            // Capitalised True and False, which readValue accepts, throw here.
            case 1:
                Token t = this.reader.peekToken();
                if (t.hasType(15)) {
                    if (Token.matchesText(t, "true")) {
                        return true;
                    } else if (Token.matchesText(t, "false")) {
                        return false;
                    }
                } else if (t.hasType(13)) {
                    if (Token.matchesText(t, "0")) {
                        return false;
                    } else {
                        return true;
                    }
                }
                throw new ImportException(ErrorMessages.getString6());
            // half, float and double are all read as double. inf gives positive infinity; a token
            // of type 10 before inf gives negative infinity and one of type 11 positive.
            case 7:
            case 8:
            case 9:
                t = this.reader.peekToken();
                if (t.hasType(15)) {
                    if (Token.matchesText(t, "inf")) {
                        return Double.POSITIVE_INFINITY;
                    }
                } else if (t.hasType(13)) {
                    return Double.parseDouble(t.toString());
                } else if (t.hasType(10)) {
                    t.copyFrom(this.expect(15));
                    if (Token.matchesText(t, "inf")) {
                        return Double.NEGATIVE_INFINITY;
                    }
                } else if (t.hasType(11)) {
                    t.copyFrom(this.expect(15));
                    if (Token.matchesText(t, "inf")) {
                        return Double.POSITIVE_INFINITY;
                    }
                }
                throw new ImportException(ErrorMessages.getString6());
            case 2:
            case 3:
            case 4:
                t = this.expect(13);
                try {
                    return Integer.parseInt(t.toString());
                } catch (Exception e) {
                    return (int) Double.parseDouble(t.toString());
                }
            case 5:
            case 6:
                t = this.expect(13);
                return Long.parseLong(t.toString());
            case 10:
                t = this.reader.peekToken();
                if (!t.hasType(7) && !t.hasType(20)) {
                    throw new ImportException(ErrorMessages.getString6());
                }
                return t.toString();
            // A token value may be a quoted string or a prim path; a prim path gives a
            // LayerReference, not text.
            case 11:
                t = this.reader.nextToken();
                if (t.type == 19) {
                    return this.readReference();
                }
                if (t.type == 7) {
                    return this.readString();
                }
                throw new ImportException(ErrorMessages.getString6());
            // An asset is a TypedValue tagged 12 holding the text of a string or asset-path token;
            // any other token is read as a reference.
            case 12:
                t = this.reader.peekToken();
                if (!t.hasType(7) && !t.hasType(20)) {
                    return this.readReference();
                }
                return new TypedValue(12, t.toString());
            case 19:
            case 20:
            case 21:
                return this.readVector2();
            case 23:
            case 24:
            case 25:
                return this.readVector3();
            case 27:
            case 28:
            case 29:
                return this.readVector4();
            case 16:
            case 17:
            case 18:
                return this.readQuaternion();
            case 13:
                // The 2x2 rows fill the upper-left corner of a 4x4 identity: rows (a, b) and (c,
                // d) give a b 0 0, c d 0 0, 0 0 1 0, 0 0 0 1.
                this.expect(5);
                FVector2 row1 = this.readVector2();
                this.expect(8);
                FVector2 row2 = this.readVector2();
                this.expect(6);
                // Matrix2
                return new Matrix4(row1.x, row1.y, 0, 0, row2.x, row2.y, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
            case 14:
                this.expect(5);
                Vector3 vector1 = new Vector3(readVector3());
                this.expect(8);
                Vector3 vector2 = new Vector3(readVector3());
                this.expect(8);
                Vector3 vector3 = new Vector3(readVector3());
                this.expect(6);
                return new Matrix3(vector1, vector2, vector3);
            case 15:
                return this.readMatrix4();
            case 22:
                return this.readIntArray(2);
            case 26:
                return this.readIntArray(3);
            case 30:
                return this.readIntArray(4);
            // The opening token is expected here because readDictionary begins with the entries.
            case 31:
                this.expect(1);
                return this.readDictionary();
            // A lone string is wrapped, so callers always get an Object[]; ids 34, 35, 37 and 55
            // below do the same for single values.
            case 32:
            case 33:
                if (this.reader.peekIs(3)) {
                    final ArrayList<Object> names = new ArrayList<Object>();
                    this.readItems(new PostAction() {
                        @Override
                        public final void accept(Object arg) {
                            try {
                                names.add(readString());
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    return names.toArray(new Object[names.size()]);
                } else {
                    return new Object[] { this.readString() };
                }
            case 35:
            case 55:
                if (this.reader.peekIs(3)) {
                    ArrayList<Object> objs = new ArrayList<Object>();
                    this.readItems(new PostAction() {
                        @Override
                        public final void accept(Object arg) {
                            try {
                                objs.add(readReference());
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    return objs.toArray(new Object[objs.size()]);
                } else {
                    Object obj = this.readReference();
                    return new Object[] { obj };
                }
            // String lists for these ids must be bracketed; a lone string throws ImportException
            // from readItems.
            case 41:
            case 50:
                final ArrayList<String> strings = new ArrayList<String>();
                this.readItems(new PostAction() {
                    @Override
                    public final void accept(Object arg) {
                        try {
                            strings.add(readString());
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                return strings.toArray(new String[strings.size()]);
            // Target paths are resolved at once through resolveTargetPrim, so the array holds
            // ElementNodes, and missing prims are created.
            case 34:
                if (this.reader.peekIs(3)) {
                    final ArrayList<Object> targetPaths = new ArrayList<Object>();
                    this.readItems(new PostAction() {
                        @Override
                        public final void accept(Object arg) {
                            try {
                                targetPaths.add(readTargetPath());
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    return targetPaths.toArray(new Object[targetPaths.size()]);
                } else {
                    Object path = this.readTargetPath();
                    return new Object[] { path };
                }
            case 37:
                if (this.reader.peekIs(3)) {
                    final ArrayList<Object> longs = new ArrayList<Object>();
                    this.readItems(new PostAction() {
                        @Override
                        public final void accept(Object arg) {
                            try {
                                longs.add(readInt64());
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            } catch (ParseException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                    return longs.toArray(new Object[longs.size()]);
                } else {
                    Object l = this.readInt64();
                    return new Object[] { l };
                }
            // variants is read as a dictionary whose values must be strings.
            case 45:
                this.expect(1);
                return this.readTypedDictionary();
            case 56:
                return Double.parseDouble(this.expect(13).toString());
            default:
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Components are read in w, x, y, z order and passed to Quaternion in that order.
     */
    final Quaternion readQuaternion() throws IOException,
            ParseException {
        this.expect(5);
        float w = this.readFloat();
        this.expect(8);
        float x = this.readFloat();
        this.expect(8);
        float y = this.readFloat();
        this.expect(8);
        float z = this.readFloat();
        this.expect(6);
        return new Quaternion(w, x, y, z);
    }

    /**
     * Reads four row tuples; each element goes through readFloat, so matrix4d values carry float
     * precision.
     */
    final Matrix4 readMatrix4() throws IOException,
            ParseException {
        this.expect(5);
        Vector4 row1 = new Vector4(this.readVector4());
        this.expect(8);
        Vector4 row2 = new Vector4(this.readVector4());
        this.expect(8);
        Vector4 row3 = new Vector4(this.readVector4());
        this.expect(8);
        Vector4 row4 = new Vector4(this.readVector4());
        this.expect(6);
        return new Matrix4(row1, row2, row3, row4);
    }

    final Object readTargetPath() throws IOException,
            ParseException {
        String value = this.expect(19).toString();
        return this.resolveTargetPrim(value);
    }

    /**
     * Reads pairs of a float time, token type 9 and a value of the attribute's type between tokens
     * 1 and 2. A separator may follow the last pair, and an empty block gives no samples. Times
     * and values reach the buffer in matching order, and the buffer also receives the type id
     * through setCount.
     */
    private ValueBuffer readTimeSamples(int type, boolean isArray) throws IOException,
            ParseException {
        this.expect(1);
        ValueBuffer samples = new ValueBuffer();
        samples.setCount(type);
        ArrayList<Object> data = new ArrayList<Object>();
        WeightList list = new WeightList();
        while (!this.reader.accept(2)) {
            float time = this.readFloat();
            this.expect(9);
            Object value = this.readTypedValue(type, isArray);
            list.append(time);
            data.add(value);
            // Without a separator the closing token must come right after the value.
            if (!this.reader.accept(8)) {
                this.expect(2);
                break;
            }
        }
        samples.setDoubles(list.getRefCount());
        samples.setObjects(data.toArray(new Object[data.size()]));
        return samples;
    }

    /**
     * Accepts only a number token, passing 0 to parseLong as the fallback value.
     */
    final long readInt64() throws IOException,
            ParseException {
        Token token = this.reader.peekToken();
        if (!token.hasType(13)) {
            throw new ImportException(ErrorMessages.getString6());
        }
        return ValueHelpers.parseLong(token.toString(), 0L);
    }

    /**
     * inf is matched by text before the type check, so it is accepted whatever its token type;
     * anything else must be a number.
     */
    private float readFloat() throws IOException,
            ParseException {
        Token token = this.reader.peekToken();
        if (Token.matchesText(token, "inf")) {
            return Float.POSITIVE_INFINITY;
        }
        if (!token.hasType(13)) {
            throw new ImportException(ErrorMessages.getString6());
        }
        return ValueHelpers.parseFloat(token.toString(), 0.0F);
    }

    /**
     * Reads a tuple of exactly count integers, so count must be at least 1; 0 is passed to
     * parseInt as the fallback value.
     */
    private int[] readIntArray(int count) throws IOException,
            ParseException {
        this.expect(5);
        int[] ints = new int[count];
        ints[0] = ValueHelpers.parseInt(this.expect(13).toString(), 0);
        for (int i = 1; i < count; ++i) {
            this.expect(8);
            ints[i] = ValueHelpers.parseInt(this.expect(13).toString(), 0);
        }
        this.expect(6);
        return ints;
    }

    final FVector2 readVector2() throws IOException,
            ParseException {
        this.expect(5);
        float x = this.readFloat();
        this.expect(8);
        float y = this.readFloat();
        this.expect(6);
        return new FVector2(x, y);
    }

    final FVector3 readVector3() throws IOException,
            ParseException {
        this.expect(5);
        float x = this.readFloat();
        this.expect(8);
        float y = this.readFloat();
        this.expect(8);
        float z = this.readFloat();
        this.expect(6);
        return new FVector3(x, y, z);
    }

    final FVector4 readVector4() throws IOException,
            ParseException {
        this.expect(5);
        float x = this.readFloat();
        this.expect(8);
        float y = this.readFloat();
        this.expect(8);
        float z = this.readFloat();
        this.expect(8);
        float w = this.readFloat();
        this.expect(6);
        return new FVector4(x, y, z, w);
    }

    /**
     * Like readDictionary, but each value is cast to String, so only types whose reader returns a
     * String work; others fail with ClassCastException. A later duplicate key replaces the earlier
     * one.
     */
    private Object readTypedDictionary() throws IOException,
            ParseException {
        final HashMap<String, String> map = new HashMap<String, String>();
        boolean[] arrayFlag = new boolean[1];
        while (!this.reader.accept(2)) {
            int valueType = this.readTypeName(arrayFlag, null);
            boolean isArray = arrayFlag[0];
            if (valueType == -1) {
                return unsupportedType();
            }
            Token token = this.reader.nextToken();
            if (token.type != 15 && token.type != 7) {
                throw new ImportException(ErrorMessages.getString6());
            }
            // A quoted key is read as a string; otherwise the identifier just looked at is taken
            // with peekToken.
            String key = token.hasType(7) ? this.readString() : this.reader.peekToken().toString();
            this.expect(18);
            String value = (String) this.readTypedValue(valueType, isArray);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Reads typed entries after the opening token, which the caller consumes, until the closing
     * token of type 2. Each entry is a type name, a key that is an identifier or a string, token
     * 18 and a typed value. An unknown type throws through unsupportedType, and a later duplicate
     * key replaces the earlier one.
     */
    private Object readDictionary() throws IOException,
            ParseException {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        boolean[] arrayFlag = new boolean[1];
        while (!this.reader.accept(2)) {
            int valueType = this.readTypeName(arrayFlag, null);
            boolean isArray = arrayFlag[0];
            if (valueType == -1) {
                return unsupportedType();
            }
            Token token = this.reader.nextToken();
            if (token.type != 15 && token.type != 7) {
                throw new ImportException(ErrorMessages.getString6());
            }
            String key = token.hasType(7) ? this.readString() : this.reader.peekToken().toString();
            this.expect(18);
            Object value = this.readTypedValue(valueType, isArray);
            map.put(key, value);
        }
        return map;
    }

    // isArray[0] receives whether the type name was followed by "[]"
    private int readTypeName(boolean[] isArray, StringBuilder buffer) throws IOException,
            ParseException {
        // A token that is not an identifier throws ImportException; an unknown name is pushed back
        // and gives -1 so the caller can decide. An empty bracket pair after the name marks an
        // array, e.g. float3[] gives 24 with isArray true and buffer float3[].
        Token token = this.expect(15);
        String name = token.toString();
        int id = getTypeId(name);
        isArray[0] = false;
        if (id == -1) {
            this.reader.unread(token);
            return -1;
        }
        if (buffer != null) {
            buffer.setLength(0);
            buffer.append(name);
        }
        if (this.reader.accept(3)) {
            this.expect(4);
            isArray[0] = true;
            if (buffer != null) {
                buffer.append("[]");
            }
        }
        return id;
    }

    /**
     * Case-sensitive map from type names to ids; many aliases share an id, e.g. point3f, normal3f,
     * color3f, texCoord3f, Vec3f and vec3f all give 24. Unknown names give -1.
     */
    private static int getTypeId(String name) {
        if ("bool".equals(name)) {
            return 1;
        } else if ("int".equals(name)) {
            return 3;
        } else if ("uchar".equals(name)) {
            return 2;
        } else if ("int64".equals(name)) {
            return 5;
        } else if ("uint".equals(name)) {
            return 4;
        } else if ("uint64".equals(name)) {
            return 6;
        } else if ("half".equals(name)) {
            return 7;
        } else if ("float".equals(name)) {
            return 8;
        } else if ("double".equals(name)) {
            return 9;
        } else if ("timecode".equals(name)) {
            return 56;
        } else if ("string".equals(name)) {
            return 10;
        } else if ("token".equals(name)) {
            return 11;
        } else if ("asset".equals(name)) {
            return 12;
        } else if ("rel".equals(name)) {
            return 34;
        } else if ("pathExpression".equals(name)) {
            return 40;
        } else if ("double2".equals(name)) {
            return 19;
        } else if ("double3".equals(name)) {
            return 23;
        } else if ("double4".equals(name)) {
            return 27;
        } else if ("float2".equals(name)) {
            return 20;
        } else if ("float3".equals(name)) {
            return 24;
        } else if ("float4".equals(name)) {
            return 28;
        } else if ("half2".equals(name)) {
            return 21;
        } else if ("half3".equals(name)) {
            return 25;
        } else if ("half4".equals(name)) {
            return 29;
        } else if ("int2".equals(name)) {
            return 22;
        } else if ("int3".equals(name)) {
            return 26;
        } else if ("int4".equals(name)) {
            return 30;
        } else if ("point3h".equals(name)) {
            return 25;
        } else if ("point3f".equals(name)) {
            return 24;
        } else if ("point3d".equals(name)) {
            return 23;
        } else if ("vector3h".equals(name)) {
            return 25;
        } else if ("vector3f".equals(name)) {
            return 24;
        } else if ("vector3d".equals(name)) {
            return 23;
        } else if ("normal3h".equals(name)) {
            return 25;
        } else if ("normal3f".equals(name)) {
            return 24;
        } else if ("normal3d".equals(name)) {
            return 23;
        } else if ("color3h".equals(name)) {
            return 25;
        } else if ("color3f".equals(name)) {
            return 24;
        } else if ("color3d".equals(name)) {
            return 23;
        } else if ("color4h".equals(name)) {
            return 29;
        } else if ("color4f".equals(name)) {
            return 28;
        } else if ("color4d".equals(name)) {
            return 27;
        } else if ("quath".equals(name)) {
            return 18;
        } else if ("quatf".equals(name)) {
            return 17;
        } else if ("quatd".equals(name)) {
            return 16;
        } else if ("matrix2d".equals(name)) {
            return 13;
        } else if ("matrix3d".equals(name)) {
            return 14;
        } else if ("matrix4d".equals(name)) {
            return 15;
        } else if ("frame4d".equals(name)) {
            return 15;
        } else if ("texCoord2f".equals(name)) {
            return 20;
        } else if ("texCoord2d".equals(name)) {
            return 19;
        } else if ("texCoord2h".equals(name)) {
            return 21;
        } else if ("texCoord3f".equals(name)) {
            return 24;
        } else if ("texCoord3d".equals(name)) {
            return 23;
        } else if ("texCoord3h".equals(name)) {
            return 25;
        } else if ("dictionary".equals(name)) {
            return 31;
        } else if ("Quath".equals(name)) {
            return 18;
        } else if ("Quatf".equals(name)) {
            return 17;
        } else if ("Quatd".equals(name)) {
            return 16;
        } else if ("Vec2h".equals(name)) {
            return 21;
        } else if ("Vec3h".equals(name)) {
            return 25;
        } else if ("Vec4h".equals(name)) {
            return 29;
        } else if ("Vec2f".equals(name)) {
            return 20;
        } else if ("Vec3f".equals(name)) {
            return 24;
        } else if ("vec3f".equals(name)) {
            return 24;
        } else if ("Vec4f".equals(name)) {
            return 28;
        } else if ("Vec2d".equals(name)) {
            return 19;
        } else if ("Vec3d".equals(name)) {
            return 23;
        } else if ("Vec4d".equals(name)) {
            return 27;
        } else if ("PointFloat".equals(name)) {
            return 24;
        } else if ("ColorFloat".equals(name)) {
            return 24;
        } else if ("VectorFloat".equals(name)) {
            return 24;
        } else if ("PointIndex".equals(name)) {
            return 3;
        } else if ("Matrix4d".equals(name)) {
            return 15;
        }
        return -1;
    }

    /**
     * Always throws; the Object return type lets callers write return unsupportedType().
     */
    private static Object unsupportedType() {
        throw new UnsupportedOperationException(String.format("USD type expected"));
    }

    private String readIdentifier() throws IOException,
            ParseException {
        Token token = this.expect(15);
        return token.toString();
    }

    /**
     * Consumes an identifier only when its text equals keyword, so a chain of checks can try
     * keywords one after another.
     */
    private boolean matchKeyword(String keyword) throws IOException,
            ParseException {
        return this.reader.acceptText(15, keyword);
    }

    /**
     * Takes the next token and throws ImportException unless it has the given type, returning the
     * token so its text can be read.
     */
    private Token expect(int type) throws IOException,
            ParseException {
        Token next = this.reader.peekToken();
        if (type != next.type) {
            throw new ImportException(ErrorMessages.getString6());
        }
        return next;
    }
}
