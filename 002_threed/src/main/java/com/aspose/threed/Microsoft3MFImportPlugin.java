package com.aspose.threed;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * Recognises a 3MF package in a zip: its root relationships part "_rels/.rels" names a 3D model
 * part.
 */
final class Microsoft3MFImportPlugin implements FormatLoader {
    @Override
    public final FileFormat load(String formatHint, ZipReader reader) throws IOException {
        for (ArchiveEntry entry : reader.getEntries()) {
            if (!"_rels/.rels".equals(entry.getName()))
                continue;
            try {
                for (PartDescriptor part : PackageRelationships.parse(entry.getContent()).getParts()) {
                    if (part.getType() == PartType.MODEL)
                        return FileFormat.MICROSOFT3MF;
                }
            } catch (XMLStreamException e) {
                return null;
            }
        }
        return null;
    }
}
