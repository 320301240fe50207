/*
 * Serializes a layer held in a CrateContainer as USDA text. writeLayer writes the "#usda 1.0"
 * header and then walks the element tree from the root node through writePrim. Each prim writes
 * its metadata block, its properties, its variant sets and then its child prims, recursing in the
 * order that the name-list fields give. Every spec's fields are read from the shared
 * data.fieldList, starting at the spec's index and running until a null entry. All text passes
 * through writeRaw, which counts open brackets to indent each new line by four spaces per level.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class UsdaWriter implements UsdWriter {
    /**
     * Output sink, created anew by each writeLayer call and closed at its end. Text written
     * straight to it bypasses the bracket counting and lastChar tracking in writeRaw.
     */
    private AsciiWriter writer;
    /**
     * Layer being written: its fieldList holds each spec's fields and its strings table resolves
     * asset string ids. It is set by writeLayer before any other method reads it.
     */
    private CrateContainer data;
    /**
     * Number of opening brackets written through writeRaw and not yet closed. Each level adds four
     * spaces at the start of a line.
     */
    private int indentLevel;
    /**
     * Last character written by writeRaw, writeQuoted or writeIndent. A value of '\n' means the
     * next visible character starts a line and must be indented first.
     */
    private char lastChar;

    /**
     * Tokens are returned unchanged, because the text format writes each token inline and does not
     * need a token table.
     */
    @Override
    public final Object internToken(String token) {
        return token;
    }

    /**
     * Goes through writeRaw so that lastChar becomes '\n' and the next written text gets indented.
     * Lines end with CRLF.
     */
    private void writeNewline() throws IOException {
        this.writeRaw("\r\n");
    }

    /**
     * An empty line argument writes only the CRLF.
     */
    private void writeLine(String line) throws IOException {
        if (line.length() != 0) {
            this.writeRaw(line);
        }
        this.writeRaw("\r\n");
    }

    /**
     * Writes value between two quote characters and escapes quotes, backslashes, LF and CR. For
     * example, a"b becomes "a\"b". The same quote is written at both ends, so '@' gives asset
     * syntax.
     */
    private void writeQuoted(String value, char quote) throws IOException {
        // The string is written straight to the writer and never reaches writeRaw, so this method
        // has to apply the pending indent itself.
        if (this.lastChar == '\n') {
            this.writeIndent();
        }
        // Brackets inside the string bypass writeRaw, so they never change indentLevel.
        this.writer.writeChar(quote);
        for (int i = 0; i < value.length(); ++i) {
            switch (value.charAt(i)) {
                case '\"': {
                    this.writer.write("\\\"");
                    continue;
                }
                case '\\': {
                    this.writer.write("\\\\");
                    continue;
                }
                case '\n': {
                    this.writer.write("\\n");
                    continue;
                }
                case '\r': {
                    this.writer.write("\\r");
                    continue;
                }
                default: {
                    this.writer.writeChar(value.charAt(i));
                }
            }
        }
        this.writer.writeChar(quote);
        // Because lastChar is not '\n', the next writeRaw call continues on the same line without
        // indenting.
        this.lastChar = quote;
    }

    private void writeString(String value) throws IOException {
        this.writeQuoted(value, '\"');
    }

    /**
     * Narrows the value to float when isFloat is set, so float-typed attributes use the float
     * formatter. For example, 0.1 is printed from (float)0.1 instead of the double 0.1.
     */
    private void writeDouble(double value, boolean isFloat) throws IOException {
        if (isFloat) {
            this.writeFloat((float)value);
        } else {
            this.writeDouble(value);
        }
    }

    private void writeFloat(float value) throws IOException {
        this.writeRaw(ValueHelpers.floatToString(value));
    }

    private void writeDouble(double value) throws IOException {
        this.writeRaw(ValueHelpers.formatDouble(value));
    }

    /**
     * Writes four spaces for each open bracket level, so level 2 gives eight spaces.
     */
    private void writeIndent() throws IOException {
        if (this.indentLevel > 0) {
            for (int i = 0; i < this.indentLevel; ++i) {
                this.writer.write("    ");
            }
            // Records a space so that the characters that follow are not indented a second time.
            this.lastChar = ' ';
        }
    }

    // Writes text while tracking bracket depth, indenting each new line accordingly.
    private void writeRaw(String value) throws IOException {
        // Example at level 0: writeLine("{") writes '{', which raises the level to 1. The next
        // "def" then starts with four spaces. A later '}' drops the level back to 0 before it is
        // written, so it sits in column zero.
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            // The level drops before the indent check, so a line that begins with a closing
            // bracket lines up with the line that opened it.
            if (UsdaWriter.isClosingBracket(c)) {
                --this.indentLevel;
            }
            // Indentation is written only before a visible character, so blank lines and CRLF
            // pairs get no trailing spaces.
            if (this.lastChar == '\n' && c != '\n' && c != '\r') {
                if (this.indentLevel > 0) {
                    this.writeIndent();
                }
            }
            this.writer.writeChar(c);
            this.lastChar = c;
            // The level rises only after the opening bracket is written, so the bracket itself
            // stays at the outer indentation.
            if (!UsdaWriter.isOpeningBracket(c)) continue;
            ++this.indentLevel;
        }
    }

    private static boolean isClosingBracket(char c) {
        return c == ')' || c == '}' || c == ']';
    }

    private static boolean isOpeningBracket(char c) {
        return c == '(' || c == '{' || c == '[';
    }

    /**
     * Binds the output stream and the layer for this call, then writes the header and the whole
     * tree from the root node. The finally block closes the writer even when writing throws.
     */
    @Override
    public final void writeLayer(Stream input, CrateContainer context) throws IOException {
        this.writer = new AsciiWriter(input);
        this.data = context;
        try {
            this.writeLine("#usda 1.0");
            this.writePrim(context.rootNode);
        }
        finally {
            this.writer.close();
        }
    }

    private void writePrim(ElementNode prim) throws IOException {
        UsdCrateField primChildrenProp;
        // The root node (kind 0) has no def line or braces. Only its metadata, which becomes the
        // layer metadata, is written, followed by each child named in primChildren, looked up in
        // the children map.
        if (prim.kind == 0) {
            this.writeMetadata(prim);
            if ((primChildrenProp = prim.findProperty("primChildren")) != null) {
                for (String str : (String[])primChildrenProp.value) {
                    ElementNode child = prim.children.get(str);
                    this.writePrim(child);
                }
            }
            return;
        }
        // Kind 1 is written as a prim block. Any other kind reaching writePrim writes nothing.
        if (prim.kind == 1) {
            this.writeNewline();
            UsdCrateField specifierProp = prim.findProperty("specifier");
            // A missing specifier field counts as 0, which writes "def". Value 1 writes "over" and
            // value 2 writes "class".
            int specifier = 0;
            if (specifierProp != null) {
                specifier = (Integer)TypedValue.unwrap(specifierProp.value);
            }
            if (specifier == 1) {
                this.writeRaw("over");
            } else if (specifier == 2) {
                this.writeRaw("class");
            } else {
                this.writeRaw("def");
            }
            this.writeRaw(" ");
            if ((primChildrenProp = prim.findProperty("typeName")) != null) {
                this.writeRaw((String)primChildrenProp.value);
                this.writeRaw(" ");
            }
            this.writeQuoted(prim.name, '\"');
            // writeMetadata returns true only after a "( ... )" block that already ended its line.
            // Otherwise a newline is needed here so that "{" starts on its own line.
            if (!this.writeMetadata(prim)) {
                this.writeNewline();
            }
            this.writeLine("{");
            // Written inside the braces before the properties, as a "reorder properties = [...]"
            // statement.
            if ((primChildrenProp = prim.findProperty("propertyOrder")) != null) {
                this.writeRaw("reorder properties = ");
                this.writeValue(primChildrenProp.value);
                this.writeNewline();
            }
            this.writeProperties(prim);
            this.writeVariantSets(prim);
            this.writePrimChildren(prim);
            this.writeLine("}");
        }
    }

    /**
     * Writes each property in the order given by the prim's "properties" name list. Nothing is
     * written when that field is absent.
     */
    private void writeProperties(ElementNode prim) throws IOException {
        UsdCrateField propertiesProp = prim.findProperty("properties");
        if (propertiesProp != null) {
            String[] propertyArray = (String[])propertiesProp.value;
            for (int i = 0; i < propertyArray.length; ++i) {
                this.writeProperty(prim.findChild(propertyArray[i]));
            }
        }
    }

    private void writePrimChildren(ElementNode prim) throws IOException {
        UsdCrateField primChildren = prim.findProperty("primChildren");
        if (primChildren != null) {
            String[] childrenArray = (String[])primChildren.value;
            for (int i = 0; i < childrenArray.length; ++i) {
                this.writePrim(prim.findChild(childrenArray[i]));
            }
        }
    }

    /**
     * Each variant set lives in a child named from the set name, so set "shading" is looked up as
     * "{shading=}".
     */
    private void writeVariantSets(ElementNode prim) throws IOException {
        UsdCrateField variantSets = prim.findProperty("variantSetChildren");
        if (variantSets != null) {
            String[] setArray = (String[])variantSets.value;
            for (int i = 0; i < setArray.length; ++i) {
                ElementNode set = prim.findChild('{' + setArray[i] + "=}");
                this.writeVariantSet(setArray[i], set);
            }
        }
    }

    /**
     * Writes one variantSet block, or nothing when the set node has no variantChildren field. Each
     * variant body holds properties, nested variant sets and child prims, the same parts that a
     * prim body holds.
     */
    private void writeVariantSet(String name, ElementNode set) throws IOException {
        UsdCrateField variantChildren = set.findProperty("variantChildren");
        if (variantChildren == null) {
            return;
        }
        String[] variants = (String[])variantChildren.value;
        this.writeNewline();
        this.writeRaw("variantSet ");
        this.writeQuoted(name, '\"');
        this.writeLine(" = {");
        for (int i = 0; i < variants.length; ++i) {
            // Variant nodes are siblings of the set node. Variant "red" of set "shading" is looked
            // up on the parent as "{shading=red}", and a variant with no such node is skipped.
            ElementNode variant = set.parent.findChild('{' + name + "=" + variants[i] + "}");
            if (variant == null) continue;
            this.writeString(variants[i]);
            // Writes a "( ... )" block after the variant name when the variant has metadata
            // fields. A null propertyRange writes nothing.
            this.writeLayerMetadata(variant.propertyRange);
            this.writeLine(" {");
            if (variant != null) {
                this.writeProperties(variant);
                this.writeVariantSets(variant);
                this.writePrimChildren(variant);
            }
            this.writeLine("}");
        }
        this.writeLine("}");
    }

    /**
     * Writes one attribute or relationship line. It gathers the known fields first, because the
     * header text depends on several of them together. Then it writes one connection, default
     * value or relationship target list, then the metadata, then any time samples.
     */
    private void writeProperty(ElementNode property) throws IOException {
        int variability = 0;
        boolean custom = false;
        UsdCrateField typeName = null;
        UsdCrateField targetPath = null;
        UsdCrateField timeSamples = null;
        UsdCrateField defaultValue = null;
        UsdCrateField connectionPath = null;
        if (property.propertyRange != null) {
            // A spec's fields run in fieldList from its index up to the next null entry, and that
            // null acts as the terminator.
            for (int i = property.propertyRange.index; this.data.fieldList.get(i) != null; ++i) {
                String key;
                UsdCrateField field = this.data.fieldList.get(i);
                if ("typeName".equals(key = field.name)) {
                    typeName = field;
                    continue;
                }
                if ("targetPaths".equals(key)) {
                    targetPath = field;
                    continue;
                }
                if ("timeSamples".equals(key)) {
                    timeSamples = field;
                    continue;
                }
                if ("default".equals(key)) {
                    defaultValue = field;
                    continue;
                }
                if ("connectionPaths".equals(key)) {
                    connectionPath = field;
                    continue;
                }
                if ("variability".equals(key)) {
                    // Variability may come wrapped in a TypedValue. Either way it is reduced to an
                    // int, and 1 writes "uniform".
                    variability = field.value instanceof TypedValue ? FileExtensions.toNumber(((TypedValue)field.value).getValue()).intValue() : FileExtensions.toNumber(field.value).intValue();
                    continue;
                }
                if (!"custom".equals(key)) continue;
                custom = (Boolean)field.value;
            }
        }
        String typeString = null;
        // Only attributes get a "custom uniform type name" header. Relationships (with
        // targetPaths) get their "rel" prefix from writeListEdits instead.
        if (targetPath == null) {
            if (custom) {
                this.writeRaw("custom ");
            }
            if (variability == 1) {
                this.writeRaw("uniform ");
            }
            if (typeName != null) {
                typeString = (String)typeName.value;
                this.writeRaw(typeString);
            }
            this.writeRaw(" ");
            this.writeRaw(property.name);
        }
        // A list-edit connection starts on a new line as full statements such as "prepend float
        // foo.connect = <...>". Any other value is appended to the header as "foo.connect =
        // value".
        if (connectionPath != null) {
            if (connectionPath.value instanceof ArrayDelta) {
                this.writeNewline();
                this.writeListEdits(property.name + ".connect", (ArrayDelta)connectionPath.value, typeString);
            } else {
                this.writeRaw(".connect = ");
                this.writeValue(connectionPath.value);
            }
        } else if (defaultValue != null) {
            // The type name is passed on so that arrays, float vectors and assets are formatted to
            // match the declared type.
            this.writeRaw(" = ");
            this.writeValue(defaultValue.value, (String)typeName.value);
        } else if (targetPath != null) {
            // Relationship targets are written only as list edits. Any other value type throws.
            if (targetPath.value instanceof ArrayDelta) {
                this.writeListEdits(property.name, (ArrayDelta)targetPath.value, "rel");
            } else {
                throw new RuntimeException("Unsupported data type for targetPaths");
            }
        }
        // Attribute metadata comes after the value. When a block is written, it ends the line
        // itself.
        boolean writeMeta = this.writeMetadata(property);
        // Time samples are written only when a type is known. If the line already holds metadata
        // or a default, the "type name" header is repeated on a fresh line before ".timeSamples =
        // {".
        if (timeSamples != null && typeString != null) {
            if (writeMeta || defaultValue != null) {
                this.writeNewline();
                this.writeRaw(typeString);
                this.writeRaw(" ");
                this.writeRaw(property.name);
            }
            this.writeRaw(".timeSamples = ");
            this.writeTimeSamples((ValueBuffer)timeSamples.value, typeString);
        } else if (!writeMeta) {
            this.writeNewline();
        }
    }

    /**
     * Pairs the time array with the value array by index and writes one "time: value," line per
     * sample. The object array must be at least as long as the time array.
     */
    private void writeTimeSamples(ValueBuffer values, String typeName) throws IOException {
        this.writeLine("{");
        for (int i = 0; i < values.getDoubles().length; ++i) {
            this.writeDouble(values.getDoubles()[i]);
            this.writeRaw(": ");
            this.writeValue(values.getObjects()[i], typeName);
            this.writeLine(",");
        }
        this.writeLine("}");
    }

    /**
     * Writes every path inside one pair of angle brackets, separated by ", ".
     */
    private void writePathList(ElementNode[] paths) throws IOException {
        this.writeRaw("<");
        for (int i = 0; i < paths.length; ++i) {
            if (i > 0) {
                this.writeRaw(", ");
            }
            this.writePath(paths[i]);
        }
        this.writeRaw(">");
    }

    /**
     * Recurses to the root first, so segments come out from the top down. The root (kind 0) writes
     * nothing, a kind 3 node is joined with '.', and every other kind is joined with '/'. For
     * example, root, World, Mesh and a kind 3 node points gives /World/Mesh.points.
     */
    private void writePath(ElementNode path) throws IOException {
        if (path.parent != null) {
            this.writePath(path.parent);
        }
        if (path.kind == 0) {
            return;
        }
        if (path.kind == 3) {
            this.writeRaw(".");
        } else {
            this.writeRaw("/");
        }
        this.writeRaw(path.name);
    }

    /**
     * Returns true when a parenthesized metadata block was written and the line has been ended. A
     * node with a propertyRange is read from the field list. Otherwise its PropertyNode chain is
     * used.
     */
    private boolean writeMetadata(ElementNode prim) throws IOException {
        if (prim.propertyRange != null) {
            return this.writeLayerMetadata(prim.propertyRange);
        }
        if (prim.lastEntry == null) {
            return false;
        }
        this.writeLine("(");
        // Walks the chain from lastEntry through next links and writes one "key = value" line for
        // each entry.
        PropertyNode property = prim.lastEntry;
        while (property != null) {
            this.writeRaw(property.key);
            this.writeRaw(" = ");
            this.writeValue(property.value);
            this.writeNewline();
            property = property.next;
        }
        this.writeLine(")");
        return prim.lastEntry != null;
    }

    /**
     * Chooses the text form from the runtime type of value, testing the types in the order shown.
     * typeName, which may be null, refines the output: null arrays, asset strings and ids, float
     * versus double precision, and vector widths for CurveData. A value that no branch matches
     * writes an error marker line.
     */
    private void writeValue(Object value, String typeName) throws IOException {
        if (value == null) {
            // A null value of array type writes an empty list. Any other null value writes None.
            if (typeName != null && typeName.endsWith("[]")) {
                this.writeRaw("[]");
            } else {
                this.writeRaw("None");
            }
            return;
        }
        if (value instanceof String) {
            if ("asset".equals(typeName)) {
                this.writeQuoted((String)value, '@');
            } else {
                this.writeString((String)value);
            }
            return;
        }
        if (value instanceof Boolean) {
            if ((Boolean)value) {
                this.writeRaw("true");
            } else {
                this.writeRaw("false");
            }
            return;
        }
        if (FileExtensions.isNumber(value)) {
            // Under the asset type, a number is an index into the layer's string table, and the
            // string it selects is written between '@' characters.
            if ("asset".equals(typeName)) {
                int stringId = FileExtensions.toNumber(value).intValue();
                this.writeQuoted(this.data.strings[stringId], '@');
            } else {
                this.writeRaw(value.toString());
            }
            return;
        }
        // Each dictionary entry is written as "type key = value", with the type taken from
        // typeNameOf, which throws for unsupported entry values. A nested dictionary already ends
        // its own line with "}", so no extra newline follows it.
        if (value instanceof Map) {
            Map dict = (Map)value;
            this.writeLine("{");
            for (Map.Entry kv : (Set<Map.Entry>)dict.entrySet()) {
                this.writeRaw(UsdaWriter.typeNameOf(kv.getValue()));
                this.writeRaw(" ");
                this.writeRaw((String)kv.getKey());
                this.writeRaw(" = ");
                this.writeValue(kv.getValue());
                if (!(kv.getValue() instanceof Map)) {
                    this.writeNewline();
                }
            }
            this.writeLine("}");
            return;
        }
        if (value instanceof HashMap) {
            HashMap dict = (HashMap)value;
            this.writeLine("{");
            for (Map.Entry kv : (Set<Map.Entry>)dict.entrySet()) {
                this.writeRaw("string ");
                this.writeRaw((String)kv.getKey());
                this.writeRaw(" = ");
                this.writeString((String)kv.getValue());
                this.writeNewline();
            }
            this.writeLine("}");
            return;
        }
        // Elements are separated by a bare comma with no space. Each element is written without a
        // type name.
        if (value instanceof Object[]) {
            Object[] arr = (Object[])value;
            this.writeRaw("[");
            for (int i = 0; i < arr.length; ++i) {
                if (i > 0) {
                    this.writeRaw(",");
                }
                this.writeValue(arr[i]);
            }
            this.writeRaw("]");
            return;
        }
        if (value instanceof Matrix4[]) {
            Matrix4[] arr = (Matrix4[])value;
            this.writeRaw("[");
            for (int i = 0; i < arr.length; ++i) {
                if (i > 0) {
                    this.writeRaw(",");
                }
                this.writeMatrix(arr[i], UsdaWriter.isFloatType(typeName));
            }
            this.writeRaw("]");
            return;
        }
        // Struct.byVal is used before reading, the same way as for the other struct-like values in
        // this method.
        if (value instanceof Matrix4) {
            this.writeMatrix(Struct.byVal((Matrix4)value), UsdaWriter.isFloatType(typeName));
            return;
        }
        if (value instanceof String[]) {
            String[] arr = (String[])value;
            this.writeRaw("[");
            for (int i = 0; i < arr.length; ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeString(arr[i]);
            }
            this.writeRaw("]");
            return;
        }
        if (value instanceof PointCollector[]) {
            PointCollector[] vecs = (PointCollector[])value;
            this.writeRaw("[");
            for (int i = 0; i < vecs.length; ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeValue(vecs[i], typeName);
            }
            this.writeRaw("]");
            return;
        }
        // Boxed Integer arrays are converted to primitive arrays, so both forms print identically.
        if (value instanceof int[] || value instanceof Integer[]) {
            int[] ints;
            if (value instanceof Integer[]) {
                ints = ArrayConverter.toPrimitive((Integer[])value);
            } else {
                ints = (int[])value;
            }
            this.writeRaw("[");
            for (int i = 0; i < ints.length; ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeRaw(ValueHelpers.intToString(ints[i]));
            }
            this.writeRaw("]");
            return;
        }
        if (value instanceof double[] || value instanceof Double[]) {
            double[] doubles;
            if (value instanceof Double[]) {
                doubles = ArrayConverter.toPrimitive((Double[])value);
            } else {
                doubles = (double[])value;
            }
            this.writeRaw("[");
            for (int i = 0; i < doubles.length; ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeRaw(ValueHelpers.doubleToString(doubles[i]));
            }
            this.writeRaw("]");
            return;
        }
        if (value instanceof float[] || value instanceof Float[]) {
            float[] floats;
            if (value instanceof Float[]) {
                floats = ArrayConverter.toPrimitive((Float[])value);
            } else {
                floats = (float[])value;
            }
            this.writeRaw("[");
            for (int i = 0; i < floats.length; ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeRaw(ValueHelpers.floatToString(floats[i]));
            }
            this.writeRaw("]");
            return;
        }
        if (value instanceof FVector4) {
            FVector4 vec = Struct.byVal((FVector4)value);
            this.writeRaw("(");
            this.writeFloat(vec.x);
            this.writeRaw(", ");
            this.writeFloat(vec.y);
            this.writeRaw(", ");
            this.writeFloat(vec.z);
            this.writeRaw(", ");
            this.writeFloat(vec.w);
            this.writeRaw(")");
            return;
        }
        if (value instanceof FVector3) {
            FVector3 vec = Struct.byVal((FVector3)value);
            this.writeRaw("(");
            this.writeFloat(vec.x);
            this.writeRaw(", ");
            this.writeFloat(vec.y);
            this.writeRaw(", ");
            this.writeFloat(vec.z);
            this.writeRaw(")");
            return;
        }
        if (value instanceof FVector2) {
            FVector2 vec = Struct.byVal((FVector2)value);
            this.writeRaw("(");
            this.writeFloat(vec.x);
            this.writeRaw(", ");
            this.writeFloat(vec.y);
            this.writeRaw(")");
            return;
        }
        if (value instanceof Vector4) {
            // Only types starting with "float" use float formatting. Everything else, including a
            // null type, prints at double precision.
            boolean isFloat = typeName != null && typeName.startsWith("float");
            Vector4 vec = Struct.byVal((Vector4)value);
            this.writeRaw("(");
            this.writeDouble(vec.x, isFloat);
            this.writeRaw(", ");
            this.writeDouble(vec.y, isFloat);
            this.writeRaw(", ");
            this.writeDouble(vec.z, isFloat);
            this.writeRaw(", ");
            this.writeDouble(vec.w, isFloat);
            this.writeRaw(")");
            return;
        }
        // The component order is w, x, y, z, which differs from the x-first order used for
        // vectors.
        if (value instanceof Quaternion) {
            boolean isFloat = typeName != null && typeName.startsWith("float");
            Quaternion quaternion = Struct.byVal((Quaternion)value);
            this.writeRaw("(");
            this.writeDouble(quaternion.w, isFloat);
            this.writeRaw(", ");
            this.writeDouble(quaternion.x, isFloat);
            this.writeRaw(", ");
            this.writeDouble(quaternion.y, isFloat);
            this.writeRaw(", ");
            this.writeDouble(quaternion.z, isFloat);
            this.writeRaw(")");
            return;
        }
        if (value instanceof Quaternion[]) {
            Quaternion[] arr = (Quaternion[])value;
            this.writeRaw("[");
            for (int i = 0; i < arr.length; ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeValue(arr[i], typeName);
            }
            this.writeRaw("]");
            return;
        }
        if (value instanceof Vector3) {
            boolean isFloat = typeName != null && typeName.startsWith("float");
            Vector3 vec = Struct.byVal((Vector3)value);
            this.writeRaw("(");
            this.writeDouble(vec.x, isFloat);
            this.writeRaw(", ");
            this.writeDouble(vec.y, isFloat);
            this.writeRaw(", ");
            this.writeDouble(vec.z, isFloat);
            this.writeRaw(")");
            return;
        }
        if (value instanceof Vector2) {
            boolean isFloat = typeName != null && typeName.startsWith("float");
            Vector2 vec = Struct.byVal((Vector2)value);
            this.writeRaw("(");
            this.writeDouble(vec.x, isFloat);
            this.writeRaw(", ");
            this.writeDouble(vec.y, isFloat);
            this.writeRaw(")");
            return;
        }
        if (value instanceof IndexList) {
            IndexList list = (IndexList)value;
            this.writeRaw("[");
            // Iterates up to size() and not values.length, so only the used entries are written.
            for (int i = 0; i < list.size(); ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeRaw(ValueHelpers.intToString(list.values[i]));
            }
            this.writeRaw("]");
            return;
        }
        if (value instanceof ElementNode[]) {
            this.writePathList((ElementNode[])value);
            return;
        }
        // The reference is written as @name@ when a name is present, then as <path> when there is
        // an owner node. These pieces go straight to the writer, so they do not change
        // indentation.
        if (value instanceof NodeBinding) {
            NodeBinding reference = (NodeBinding)value;
            if (reference.getName() != null && reference.getName().length() != 0) {
                this.writeQuoted(reference.getName(), '@');
            }
            if (reference.getOwner() != null) {
                this.writer.writeChar('<');
                this.writePath(reference.getOwner());
                this.writer.writeChar('>');
            }
            // A unit range adds nothing. Otherwise offset is written when min is not 0 and scale
            // when max is not 1, separated by "; ". For example, min 2 and max 3 gives " (offset =
            // 2; scale = 3)", with each number printed by formatDouble.
            if (reference.getRange() != null && !reference.getRange().isUnit()) {
                Range range2 = reference.getRange();
                this.writer.write(" (");
                boolean first = false;
                if (range2.getMin() != 0.0) {
                    first = true;
                    this.writer.write("offset = ");
                    this.writeDouble(range2.getMin());
                }
                if (range2.getMax() != 1.0) {
                    if (first) {
                        this.writer.write("; ");
                    }
                    this.writer.write("scale = ");
                    this.writeDouble(range2.getMax());
                }
                this.writer.write(")");
            }
            return;
        }
        if (value instanceof ElementNode) {
            this.writer.writeChar('<');
            this.writePath((ElementNode)value);
            this.writer.writeChar('>');
            return;
        }
        if (value instanceof TypedValue) {
            TypedValue typedValue = (TypedValue)value;
            // Kind 11 is written as a quoted string. Kind 12 is written as one or more @-quoted
            // assets. Any other kind writes the error marker line.
            switch (typedValue.getKind()) {
                case 11: {
                    this.writeString((String)typedValue.getValue());
                    break;
                }
                case 12: {
                    if (typedValue.getValue() instanceof String[]) {
                        String[] values = typedValue.getValue() instanceof String[] ? (String[])typedValue.getValue() : null;
                        this.writeRaw("[");
                        for (int i = 0; i < values.length; ++i) {
                            if (i > 0) {
                                this.writeRaw(", ");
                            }
                            this.writeQuoted(values[i], '@');
                        }
                        this.writeRaw("]");
                        break;
                    }
                    this.writeQuoted((String)typedValue.getValue(), '@');
                    break;
                }
                default: {
                    this.writeLine("?????????ERROR???????????");
                }
            }
            return;
        }
        // Curve data needs a type name to know the number of components per element. Without one,
        // only the error marker is written.
        if (value instanceof CurveData) {
            CurveData list = (CurveData)value;
            if (typeName == null) {
                this.writeLine("?????????ERROR???????????");
                return;
            }
            int i;
            boolean isFloat = UsdaWriter.isFloatType(typeName);
            boolean valueFor3 = typeName.startsWith("point3f") || typeName.startsWith("float3") || typeName.startsWith("normal3f") || typeName.startsWith("color3f") || typeName.startsWith("half3") || typeName.startsWith("Vec3");
            boolean valueFor4 = typeName.startsWith("point4f") || typeName.startsWith("float4") || typeName.startsWith("color4f") || typeName.startsWith("half4") || typeName.startsWith("Vec4");
            boolean valueFor2 = typeName.startsWith("texCoord2f") || typeName.startsWith("float2") || typeName.startsWith("half2") || typeName.startsWith("Vec2");
            // Three-component types write x, y and z from each stored vector. Four-component types
            // add w, and two-component types keep only x and y.
            if (valueFor3 || typeName.startsWith("Color")) {
                this.writeRaw("[");
                for (i = 0; i < list.size(); ++i) {
                    if (i > 0) {
                        this.writeRaw(", ");
                    }
                    FVector4 xyz = list.getVector(i);
                    this.writeRaw("(");
                    this.writeDouble(xyz.x, isFloat);
                    this.writeRaw(", ");
                    this.writeDouble(xyz.y, isFloat);
                    this.writeRaw(", ");
                    this.writeDouble(xyz.z, isFloat);
                    this.writeRaw(")");
                }
                this.writeRaw("]");
                return;
            }
            if (valueFor4 || typeName.startsWith("Vec4")) {
                this.writeRaw("[");
                for (i = 0; i < list.size(); ++i) {
                    if (i > 0) {
                        this.writeRaw(", ");
                    }
                    FVector4 xyzw = list.getVector(i);
                    this.writeRaw("(");
                    this.writeDouble(xyzw.x, isFloat);
                    this.writeRaw(", ");
                    this.writeDouble(xyzw.y, isFloat);
                    this.writeRaw(", ");
                    this.writeDouble(xyzw.z, isFloat);
                    this.writeRaw(", ");
                    this.writeDouble(xyzw.w, isFloat);
                    this.writeRaw(")");
                }
                this.writeRaw("]");
                return;
            }
            // A type name that matches no known width writes the error marker line in place of the
            // values.
            if (!valueFor2 && !typeName.startsWith("Vec2")) {
                this.writeLine("?????????ERROR???????????");
                return;
            }
            this.writeRaw("[");
            for (i = 0; i < list.size(); ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                FVector4 xy = list.getVector(i);
                this.writeRaw("(");
                this.writeDouble(xy.x, isFloat);
                this.writeRaw(", ");
                this.writeDouble(xy.y, isFloat);
                this.writeRaw(")");
            }
            this.writeRaw("]");
            return;
        }
        // Handles any other array with an array type by stripping the "[]" and writing each
        // element through reflection. For example, a boolean[] typed "bool[]" writes each boxed
        // element as true or false.
        if (value != null && value.getClass().isArray() && typeName != null && typeName.endsWith("[]")) {
            Object array = value;
            String subType = typeName.substring(0, typeName.length() - 2);
            this.writeRaw("[");
            for (int i = 0; i < Array.getLength(array); ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeValue(Array.get(array, i), subType);
            }
            this.writeRaw("]");
            return;
        }
        this.writeLine("?????????ERROR???????????");
    }

    /**
     * Writes a value with no type name, so float vectors print at double precision and numbers are
     * not treated as asset ids.
     */
    private void writeValue(Object value) throws IOException {
        this.writeValue(value, (String)null);
    }

    /**
     * For example, "point3f[]" and "half3" count as float types, while "double3[]" and a null type
     * do not.
     */
    private static boolean isFloatType(String type) {
        if (type == null) {
            return false;
        }
        return type.startsWith("float") || type.startsWith("half") || type.endsWith("3f[]") || type.endsWith("2f[]") || type.endsWith("4f[]");
    }

    /**
     * Writes four rows from m00 to m33, each row in parentheses, with an outer pair around all of
     * them. The brackets pass through writeRaw and balance within the call.
     */
    private void writeMatrix(Matrix4 v, boolean isFloat) throws IOException {
        this.writeRaw("( (");
        this.writeDouble(v.m00, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m01, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m02, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m03, isFloat);
        this.writeRaw("), (");
        this.writeDouble(v.m10, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m11, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m12, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m13, isFloat);
        this.writeRaw("), (");
        this.writeDouble(v.m20, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m21, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m22, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m23, isFloat);
        this.writeRaw("), (");
        this.writeDouble(v.m30, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m31, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m32, isFloat);
        this.writeRaw(", ");
        this.writeDouble(v.m33, isFloat);
        this.writeRaw("))");
    }

    /**
     * Gives the type keyword written before each dictionary entry. A TypedValue of kind 11 maps to
     * token and kind 12 to asset or asset[]. Any other value throws.
     */
    private static String typeNameOf(Object value) {
        if (value instanceof String) {
            return "string";
        }
        if (value instanceof Double) {
            return "double";
        }
        if (value instanceof Float) {
            return "float";
        }
        if (value instanceof Integer) {
            return "int";
        }
        if (value instanceof Boolean) {
            return "bool";
        }
        if (value instanceof FVector2) {
            return "float2";
        }
        if (value instanceof FVector3) {
            return "float3";
        }
        if (value instanceof FVector4) {
            return "float4";
        }
        if (value instanceof Vector2) {
            return "double2";
        }
        if (value instanceof Vector3) {
            return "double3";
        }
        if (value instanceof Vector4) {
            return "double4";
        }
        if (value instanceof HashMap) {
            return "dictionary";
        }
        if (value instanceof TypedValue) {
            TypedValue tmp = (TypedValue)value;
            switch (tmp.getKind()) {
                case 11: {
                    return "token";
                }
                case 12: {
                    if (tmp.getValue() instanceof String[]) {
                        return "asset[]";
                    }
                    return "asset";
                }
            }
        }
        throw new RuntimeException("Unsupported value type");
    }

    /**
     * Renames three field names to the keywords used in the text format. Every other name passes
     * through unchanged.
     */
    private static String toUsdName(String system) {
        if ("inheritPaths".equals(system)) {
            return "inherits";
        }
        if ("variantSetNames".equals(system)) {
            return "variantSets";
        }
        if ("variantSelection".equals(system)) {
            return "variants";
        }
        return system;
    }

    /**
     * Writes a spec's metadata fields as a "( ... )" block and returns whether any field was
     * written. Fields that writePrim and writeProperty emit themselves are skipped. subLayers and
     * subLayerOffsets are gathered and written together after the scan.
     */
    private boolean writeLayerMetadata(SpecEntry spec) throws IOException {
        if (spec == null) {
            return false;
        }
        int actualProperties = 0;
        UsdCrateField subLayerOffsets = null;
        UsdCrateField subLayers = null;
        int i = spec.index;
        while (this.data.fieldList.get(i) != null) {
            String name;
            UsdCrateField field = this.data.fieldList.get(i);
            if ("subLayerOffsets".equals(name = field.name)) {
                subLayerOffsets = field;
            } else if ("subLayers".equals(name)) {
                subLayers = field;
            } else if (!("primChildren".equals(name) || "typeName".equals(name) || "default".equals(name) || "targetPaths".equals(name) || "properties".equals(name) || "connectionPaths".equals(name) || "timeSamples".equals(name) || "custom".equals(name) || "specifier".equals(name) || "variantSetChildren".equals(name) || "variability".equals(name) || "propertyOrder".equals(name))) {
                // The block opens lazily on the first field written. It uses " (" when the current
                // line already has text, for example after def Xform "World". At the start of a
                // line it uses "(".
                if (++actualProperties == 1) {
                    if (this.lastChar == '\n') {
                        this.writeLine("(");
                    } else {
                        this.writeLine(" (");
                    }
                }
                String propName = UsdaWriter.toUsdName(field.name);
                // List-edit fields become one statement per operation. Other fields are written as
                // "name = value".
                if (field.value instanceof ArrayDelta) {
                    this.writeListEdits(propName, (ArrayDelta)field.value, null);
                } else {
                    this.writeRaw(propName);
                    this.writeRaw(" = ");
                    this.writeValue(field.value);
                    // A dictionary value already ends its line with "}", so only non-dictionary
                    // values need a newline here.
                    if (!(field.value instanceof Map)) {
                        this.writeNewline();
                    }
                }
            }
            ++i;
        }
        // Sub-layers are written only when both fields exist and the name list is not empty. A
        // missing offset array gives each layer a null range.
        if (subLayerOffsets != null && subLayers != null) {
            String[] layerNames = (String[])subLayers.value;
            Range[] offsets = (Range[])subLayerOffsets.value;
            if (layerNames.length > 0) {
                if (++actualProperties == 1) {
                    if (this.lastChar == '\n') {
                        this.writeLine("(");
                    } else {
                        this.writeLine(" (");
                    }
                }
                this.writeLine("subLayers = [");
                for (int j = 0; j < layerNames.length; ++j) {
                    // Each entry is wrapped in a NodeBinding so that writeValue formats it as
                    // @path@, plus an offset and scale block when the range is not a unit range.
                    NodeBinding layer = new NodeBinding(layerNames[j], (ElementNode)null, offsets != null ? offsets[j] : null, null);
                    this.writeValue(layer);
                    this.writeLine(",");
                }
                this.writeLine("]");
            }
        }
        if (actualProperties > 0) {
            this.writeLine(")");
        }
        return actualProperties > 0;
    }

    /**
     * A sealed edit is written as one plain assignment from its explicit list. Otherwise each
     * present operation is written as its own statement, in the order add, delete, prepend,
     * append, reorder.
     */
    private void writeListEdits(String propertyName, ArrayDelta arrayEdit, String prefix) throws IOException {
        if (arrayEdit.isSealed()) {
            this.writeListEdit(null, propertyName, arrayEdit.getExplicit(), prefix);
        } else {
            if (arrayEdit.getAdd() != null) {
                this.writeListEdit("add", propertyName, arrayEdit.getAdd(), prefix);
            }
            if (arrayEdit.getDelete() != null) {
                this.writeListEdit("delete", propertyName, arrayEdit.getDelete(), prefix);
            }
            if (arrayEdit.getPrepend() != null) {
                this.writeListEdit("prepend", propertyName, arrayEdit.getPrepend(), prefix);
            }
            if (arrayEdit.getAppend() != null) {
                this.writeListEdit("append", propertyName, arrayEdit.getAppend(), prefix);
            }
            if (arrayEdit.getReorder() != null) {
                this.writeListEdit("reorder", propertyName, arrayEdit.getReorder(), prefix);
            }
        }
    }

    /**
     * Builds the statement "op prefix name = values" and ends it with a newline. An empty or null
     * op, name or prefix is left out together with its following space.
     */
    private void writeListEdit(String op, String propertyName, Object[] values, String prefix) throws IOException {
        if (op != null && op.length() != 0) {
            this.writeRaw(op);
            this.writeRaw(" ");
        }
        if (propertyName != null && propertyName.length() != 0) {
            if (prefix != null && prefix.length() != 0) {
                this.writeRaw(prefix);
                this.writeRaw(" ");
            }
            this.writeRaw(propertyName);
            this.writeRaw(" = ");
        }
        // A null list is written as None.
        if (values == null) {
            this.writeRaw("None");
            this.writeNewline();
            return;
        }
        // A single reference or path is written bare, without brackets, such as "prepend
        // references = @a.usda@".
        if (values.length == 1 && (values[0] instanceof NodeBinding || values[0] instanceof ElementNode)) {
            this.writeValue(values[0]);
        } else {
            // The brackets are written straight to the writer, so they do not change indentLevel
            // or lastChar.
            this.writer.writeChar('[');
            for (int i = 0; i < values.length; ++i) {
                if (i > 0) {
                    this.writeRaw(", ");
                }
                this.writeValue(values[i]);
            }
            this.writer.writeChar(']');
        }
        this.writeNewline();
    }
}
