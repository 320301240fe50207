package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class StreamXmlReader extends XmlNodeReader {
    public StreamXmlReader(Stream input) throws IOException {
        super(new StreamAdapter(input));
    }
}
