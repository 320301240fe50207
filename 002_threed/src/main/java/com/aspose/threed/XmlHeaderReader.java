package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the start of an XML file (a header that may be cut anywhere) up to its root element.
 */
final class XmlHeaderReader {
    private XMLStreamReader xml;

    public XmlHeaderReader(Stream stream) {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        try {
            xml = factory.createXMLStreamReader(stream.getInputStream());
        } catch (XMLStreamException e) {
            xml = null;
        }
    }

    /** Moves to the next element or processing instruction; false when there is none or the text is not XML. */
    public boolean moveToRootElement() {
        if (xml == null) {
            return false;
        }
        try {
            while (xml.hasNext()) {
                int event = xml.next();
                if (event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.PROCESSING_INSTRUCTION) {
                    return true;
                }
            }
        } catch (XMLStreamException e) {
            // not XML, or the header ends before the root element
        }
        return false;
    }

    public int getEventType() {
        return xml.getEventType();
    }

    public void skipProcessingInstruction() {
        // the next moveToRootElement moves past it
    }

    public String getName() {
        return xml.getEventType() == XMLStreamConstants.START_ELEMENT ? xml.getLocalName() : null;
    }

    /** The element's qualified name as written. */
    public String getText() {
        if (xml.getEventType() != XMLStreamConstants.START_ELEMENT) {
            return null;
        }
        String prefix = xml.getPrefix();
        return prefix == null || prefix.isEmpty() ? xml.getLocalName() : prefix + ":" + xml.getLocalName();
    }

    public String getAttribute(String name) {
        return xml.getEventType() == XMLStreamConstants.START_ELEMENT ? xml.getAttributeValue(null, name) : null;
    }
}
