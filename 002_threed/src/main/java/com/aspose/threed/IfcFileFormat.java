/*
 * Registers the IFC import handler. The constructor fills a type registry by parsing a bundled
 * EXPRESS schema, and getImporter returns a new IfcContext on every call, whatever format is
 * passed.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.io.InputStream;

final class IfcFileFormat extends FileFormatHandler implements ImportSupport
{
    public final TypeRegistry types;

    public IfcFileFormat() throws IOException, ParseException
    {
        super(FileFormatType.IFC);
        this.types = new TypeRegistry();
        ExpressSchemaParser parser = new ExpressSchemaParser(this.types);
        // The schema resource is read fully into memory before parsing, and try-with-resources
        // closes both streams even if parsing throws.
        try (InputStream resourceStream = IfcFileFormat.class.getResourceAsStream("resources/ifc-schema.exp");
             MemoryStream memoryStream = new MemoryStream(resourceStream.readAllBytes())){
            parser.parseSchema(memoryStream);
        }
    }
    @Override
    public final Importer getImporter(FileFormat format)
    {
        return new IfcContext();
    }
}
