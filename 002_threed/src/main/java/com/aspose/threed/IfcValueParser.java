/*
 * Resolves IFC entities by their schema type rather than by keyword. Aliases are followed to their
 * base type. Enumeration, integer, real, string and boolean values are read directly. Entity types
 * are walked up to the nearest flagged supertype among IfcProduct, IfcTextLiteral and IfcGroup.
 * Products become IfcEntity records through fail, text literals become Text, and groups become
 * Group objects that are also appended to the context's group list.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The parser to convert Property value in Ifc format
 */
final class IfcValueParser extends IfcBaseParser {

    private IfcContext context;

    public IfcValueParser(IfcContext c) {
        this.context = c;
        // Set parser flags for needed entities
        markRequired("IFCPRODUCT");

        markRequired("IFCGROUP");

        markRequired("IFCTEXTLITERAL");

    }

    /**
     * Flags the schema type so that the supertype walk in resolveEntity stops at it. The name must
     * exist in the context's type table.
     */
    private void markRequired(String name) {

        ExpressType t = this.context.types.findType(name);

        t.setFlag(true);

    }

    @Override
    public final Object resolveEntity(String keyword, int id, boolean create) throws IOException, ParseException {
        ExpressType t = this.context.types.findType(keyword);
        if (t == null) return UNHANDLED;

        while (t.getKind() == ExpressTypeKind.ALIAS)
            t = t.getElementType();

        if (t.getKind() == ExpressTypeKind.ENUMERATION) {
            // Reads the value token, then consumes the token that follows it before returning the
            // plain string.
            String str = readToken(18).toString();

            this.readToken(6);
            return str;

        }
        else if (t.getKind() == ExpressTypeKind.ENTITY) {
            // Continue
        }
        else if (t.getKind() == ExpressTypeKind.INTEGER) {
            int i = ValueHelpers.parseInt(readToken(13).toString(), 0);
            this.readToken(6);
            return i;
        }
        else if (t.getKind() == ExpressTypeKind.REAL) {
            double d = ValueHelpers.parseDouble(readToken(13).toString());

            this.readToken(6);

            return d;
        }
        else if (t.getKind() == ExpressTypeKind.STRING) {
            String ps = readToken(7).toString();

            this.readToken(6);
            return ps;
        }
        else if (t.getKind() == ExpressTypeKind.BOOLEAN || t.getKind() == ExpressTypeKind.LOGICAL) {
            return readBoolean();

        }
        else {
            logger.warn("Unimplemented IFC type parsing");
            return UNHANDLED;
        }

        // Climbs the underlying types until a flagged one is found, so any entity whose chain
        // reaches IfcProduct takes the IfcProduct branch. If no flagged ancestor exists, t becomes
        // null and the method returns UNHANDLED.
        ExpressType type = t;
        while (type != null) {
            if (type.isFlag()) {
                break;
            }

            type = type.getUnderlyingType();
        }

        t = type;

        if (t != null) {

            String name = t.getName();

            if ("IfcProduct".equals(name)) {
                // if keyword is subtype of IFCPRODUCT

                return fail(keyword);

            }
            else if ("IfcTextLiteral".equals(name)) {

                ArrayList l = readList();

                Text pl = new Text();

                pl.setContent((String) l.get(0));

                return pl;
            }
            else if ("IfcGroup".equals(name)) {
                // if keyword is subtype of IFCGROUP
                
              ArrayList l = readList();
              // The group's name is taken from the third argument.
              Group g = new Group((String) l.get(2));

              // Add to group list
              context.groups.add(g);

              return g;

            }
        }

        // Not translated: return unique object
        return UNHANDLED;

    }

}
