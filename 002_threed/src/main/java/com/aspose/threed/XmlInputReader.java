package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pull reader under {@link XmlNodeReader}: one node at a time, node types are the StAX event
 * codes (1 element, 2 end element, 4 text, 6 whitespace). An element without content is one node
 * whose isEmptyElement() is true, with no end node. Depth: the root element is 0, its content 1.
 */
final class XmlInputReader {
    private final XMLStreamReader xml;
    private int nodeType = 7;
    private int depth;
    private int open;
    private boolean empty;
    private boolean eof;
    private String name = "";
    private boolean pending;

    public XmlInputReader(Stream stream) throws ImportException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        try {
            xml = factory.createXMLStreamReader(stream.getInputStream());
        } catch (XMLStreamException e) {
            throw new ImportException(e);
        }
    }

    public boolean read() throws XMLStreamException {
        if (eof) {
            return false;
        }
        if (nodeType == 1 && !empty) {
            open++;
        }
        int event;
        if (pending) {
            pending = false;
            event = xml.getEventType();
        } else if (xml.hasNext()) {
            event = xml.next();
        } else {
            event = 8;
        }
        empty = false;
        if (event == 1) {
            depth = open;
            name = xml.getLocalName();
            attributes.clear();
            for (int i = 0; i < xml.getAttributeCount(); i++) {
                attributes.put(xml.getAttributeLocalName(i), xml.getAttributeValue(i));
            }
            nodeType = 1;
            // a start immediately followed by its end is reported as one empty element
            int next = xml.next();
            if (next == 2) {
                empty = true;
            } else {
                pending = true;
            }
            return true;
        } else if (event == 2) {
            open--;
            depth = open;
            name = xml.getLocalName();
        } else if (event == 8) {
            eof = true;
            depth = 0;
            nodeType = 8;
            return false;
        } else {
            depth = open;
            text = event == 4 || event == 6 || event == 12 ? xml.getText() : "";
            if (event == 12) {
                event = 4;
            } else if (event == 4 && xml.isWhiteSpace()) {
                event = 6;
            }
        }
        nodeType = event;
        return true;
    }

    private final java.util.HashMap<String, String> attributes = new java.util.HashMap<String, String>();

    public int getNodeType() {
        return nodeType;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isEmptyElement() {
        return nodeType == 1 && empty;
    }

    public boolean isEof() {
        return eof;
    }

    public String getName() {
        return nodeType == 1 || nodeType == 2 ? name : "";
    }

    public String getAttribute(String attr) {
        return nodeType == 1 ? attributes.get(attr) : null;
    }

    public String getValue() {
        return nodeType == 4 || nodeType == 6 ? text : "";
    }

    /** Skips whitespace, comments and processing instructions up to the next content node. */
    public int moveToContent() throws XMLStreamException {
        while (!eof && nodeType != 1 && nodeType != 2 && nodeType != 4) {
            read();
        }
        return nodeType;
    }

    /** Moves past the current node: past an end tag, or past a start element with all its content. */
    public void readEndElement() throws XMLStreamException {
        int start = depth;
        if (nodeType == 1 && !empty) {
            while (read() && !(nodeType == 2 && depth == start)) {
            }
        }
        read();
    }

    /** The text of the current text nodes (or of the element's text content), stopping on the next non-text node. */
    public String readString() throws XMLStreamException {
        StringBuilder sb = new StringBuilder();
        if (nodeType == 1) {
            if (empty) {
                return "";
            }
            read();
        }
        while (!eof && nodeType != 1 && nodeType != 2) {
            if (nodeType == 4 || nodeType == 6) {
                sb.append(text);
            }
            read();
        }
        return sb.toString();
    }

    private String text = "";
}
