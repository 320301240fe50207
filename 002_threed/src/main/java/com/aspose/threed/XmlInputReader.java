package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pull reader under {@link XmlNodeReader}: one node at a time, node types are the StAX event
 * codes (1 element, 2 end element, 4 text, 6 whitespace). An element without content is one node
 * whose isEmptyElement() is true, with no end node. Depth: the root element is 0, its content 1.
 */
final class XmlInputReader {
    private final XMLStreamReader xml;
    private int nodeType = XMLStreamConstants.START_DOCUMENT;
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
        if (nodeType == XMLStreamConstants.START_ELEMENT && !empty) {
            open++;
        }
        int event;
        if (pending) {
            pending = false;
            event = xml.getEventType();
        } else if (xml.hasNext()) {
            event = xml.next();
        } else {
            event = XMLStreamConstants.END_DOCUMENT;
        }
        empty = false;
        if (event == XMLStreamConstants.START_ELEMENT) {
            depth = open;
            name = xml.getLocalName();
            attributes.clear();
            for (int i = 0; i < xml.getAttributeCount(); i++) {
                attributes.put(xml.getAttributeLocalName(i), xml.getAttributeValue(i));
            }
            nodeType = XMLStreamConstants.START_ELEMENT;
            // a start immediately followed by its end is reported as one empty element
            int next = xml.next();
            if (next == XMLStreamConstants.END_ELEMENT) {
                empty = true;
            } else {
                pending = true;
            }
            return true;
        } else if (event == XMLStreamConstants.END_ELEMENT) {
            open--;
            depth = open;
            name = xml.getLocalName();
        } else if (event == XMLStreamConstants.END_DOCUMENT) {
            eof = true;
            depth = 0;
            nodeType = XMLStreamConstants.END_DOCUMENT;
            return false;
        } else {
            depth = open;
            text = event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.SPACE || event == XMLStreamConstants.CDATA ? xml.getText() : "";
            if (event == XMLStreamConstants.CDATA) {
                event = XMLStreamConstants.CHARACTERS;
            } else if (event == XMLStreamConstants.CHARACTERS && xml.isWhiteSpace()) {
                event = XMLStreamConstants.SPACE;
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
        return nodeType == XMLStreamConstants.START_ELEMENT && empty;
    }

    public boolean isEof() {
        return eof;
    }

    public String getName() {
        return nodeType == XMLStreamConstants.START_ELEMENT || nodeType == XMLStreamConstants.END_ELEMENT ? name : "";
    }

    public String getAttribute(String attr) {
        return nodeType == XMLStreamConstants.START_ELEMENT ? attributes.get(attr) : null;
    }

    public String getValue() {
        return nodeType == XMLStreamConstants.CHARACTERS || nodeType == XMLStreamConstants.SPACE ? text : "";
    }

    /** Skips whitespace, comments and processing instructions up to the next content node. */
    public int moveToContent() throws XMLStreamException {
        while (!eof && nodeType != XMLStreamConstants.START_ELEMENT && nodeType != XMLStreamConstants.END_ELEMENT && nodeType != XMLStreamConstants.CHARACTERS) {
            read();
        }
        return nodeType;
    }

    /** Moves past the current node: past an end tag, or past a start element with all its content. */
    public void readEndElement() throws XMLStreamException {
        int start = depth;
        if (nodeType == XMLStreamConstants.START_ELEMENT && !empty) {
            while (read() && !(nodeType == XMLStreamConstants.END_ELEMENT && depth == start)) {
            }
        }
        read();
    }

    /** The text of the current text nodes (or of the element's text content), stopping on the next non-text node. */
    public String readString() throws XMLStreamException {
        StringBuilder sb = new StringBuilder();
        if (nodeType == XMLStreamConstants.START_ELEMENT) {
            if (empty) {
                return "";
            }
            read();
        }
        while (!eof && nodeType != XMLStreamConstants.START_ELEMENT && nodeType != XMLStreamConstants.END_ELEMENT) {
            if (nodeType == XMLStreamConstants.CHARACTERS || nodeType == XMLStreamConstants.SPACE) {
                sb.append(text);
            }
            read();
        }
        return sb.toString();
    }

    private String text = "";
}
