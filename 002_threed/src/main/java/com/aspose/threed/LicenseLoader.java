package com.aspose.threed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

/**
 * Reads a licence (XML holding a Data element and its Signature) and verifies it. This build holds no
 * key to verify a signature with, so every licence is refused and evaluation mode stays.
 */
final class LicenseLoader {
    /** A file path, else a resource beside the given class. */
    void load(String name, Class<?> anchor) throws Exception {
        File file = new File(name);
        InputStream stream = file.isFile() ? new FileInputStream(file) : anchor.getResourceAsStream(name);
        if (stream == null)
            throw new FileNotFoundException(name);
        try (InputStream s = stream) {
            load(s);
        }
    }

    void load(InputStream stream) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(stream).getDocumentElement();
        if (root.getElementsByTagName("Data").getLength() == 0 || root.getElementsByTagName("Signature").getLength() == 0)
            throw new IllegalStateException("The license is not signed.");
        throw new IllegalStateException("The license cannot be verified.");
    }
}
