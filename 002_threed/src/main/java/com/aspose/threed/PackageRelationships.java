/*
 * Parses a package relationships XML part into a list of PartDescriptor. Each Relationship under
 * Relationships gives one part, named by its Target attribute and typed by matching its Type URI
 * against a fixed set of known relationship types. Any URI not in that set is marked UNSUPPORTED.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

final class PackageRelationships {
    private ArrayList<PartDescriptor> parts;

    /**
     * Returns the live list, so callers' changes affect this object.
     */
    public final ArrayList<PartDescriptor> getParts() {
        return parts;
    }

    public PackageRelationships() {
        parts = new ArrayList<PartDescriptor>();
    }

    public static PackageRelationships parse(byte[] data) throws IOException, XMLStreamException {
        PackageRelationships build = new PackageRelationships();
        XmlNodeReader reader = new XmlNodeReader(data);
        // The reader is advanced once before each consumeEvent loop, at the top level and inside
        // Relationships.
        reader.advance();
        while (reader.consumeEvent()) {
            if ("Relationships".equals(reader.getName())) {
                reader.advance();
                while (reader.consumeEvent()) {
                    // Only Relationship children are collected; any other child is skipped without
                    // a part.
                    if ("Relationship".equals(reader.getName())) {
                        PartDescriptor part = new PartDescriptor();
                        part.setName(reader.getAttribute("Target"));
                        // The Id attribute is read but not kept.
                        reader.getAttribute("Id");
                        String type = reader.getAttribute("Type");
                        if (FileExtensions.areEqual((Object) type, (Object) "http://schemas.microsoft.com/3dmanufacturing/2013/01/3dtexture")) {
                            part.setType(PartType.TEXTURE);
                        } else if (FileExtensions.areEqual((Object) type, (Object) "http://schemas.microsoft.com/3dmanufacturing/2013/01/3dmodel")) {
                            part.setType(PartType.MODEL);
                        } else if (FileExtensions.areEqual((Object) type, (Object) "http://schemas.microsoft.com/3dmanufacturing/2013/01/printticket")) {
                            part.setType(PartType.PRINT_TICKET);
                        } else if (FileExtensions.areEqual((Object) type, (Object) "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties")) {
                            part.setType(PartType.CORE_PROPERTIES);
                        } else if (FileExtensions.areEqual((Object) type, (Object) "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail")) {
                            part.setType(PartType.DOCUMENT_SEQUENCE);
                        } else if (FileExtensions.areEqual((Object) type, (Object) "http://schemas.autodesk.com/dwfx/2007/relationships/documentsequence")) {
                            part.setType(PartType.DOCUMENT_SEQUENCE);
                        } else if (FileExtensions.areEqual((Object) type, (Object) "http://schemas.autodesk.com/dwfx/2007/relationships/document")) {
                            part.setType(PartType.DOCUMENT);
                        } else {
                            // Unknown types are still added, so the list has one entry per
                            // Relationship element.
                            part.setType(PartType.UNSUPPORTED);
                        }
                        build.parts.add(part);
                    }
                    // Skipping after each child, matched or not, moves the reader to the next
                    // sibling.
                    reader.skipElement();
                }
            }
            reader.skipElement();
        }
        return build;
    }
}
