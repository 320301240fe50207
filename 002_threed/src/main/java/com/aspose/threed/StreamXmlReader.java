package com.aspose.threed;

import java.io.IOException;

final class StreamXmlReader extends XmlNodeReader {
    public StreamXmlReader(Stream input) throws IOException {
        super(new StreamAdapter(input));
    }
}
