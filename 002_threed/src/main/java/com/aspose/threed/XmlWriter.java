/*
 * Thin wrapper over a StAX XMLStreamWriter that writes to a Stream's output stream in the given
 * charset. The value helpers skip null or empty strings, so optional elements and attributes are
 * simply left out. The start/end, namespace and character methods pass straight through and leave
 * correct nesting to the caller.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

final class XmlWriter
        implements Closeable {
    XMLStreamWriter writer;

    public final void writeProperty(String elementName, A3DObject obj, String propertyName)
            throws XMLStreamException {
        Property p;
        // Writes only when the property exists and holds a String; other value types produce
        // nothing.
        if ((p = obj.findProperty(propertyName)) != null && p.getValue() instanceof String) {
            this.writeElement(elementName, (String) p.getValue());
        }
    }

    public final void writeAttribute(String name, String value)
            throws XMLStreamException {
        // A null or empty value omits the attribute, whereas the int overload below always writes.
        if (value != null && value.length() != 0) {
            this.writer.writeAttribute(name, value);
        }
    }

    public final void writeAttribute(String name, int value)
            throws XMLStreamException {
        this.writer.writeAttribute(name, Integer.toString(value));
    }

    public final void writeElement(String name, String value)
            throws XMLStreamException {
        // No element is written at all for an empty value; this also applies to writeVector and
        // writeDouble when formatting gives an empty string.
        if (value == null || value.length() == 0) {
            return;
        }
        this.writer.writeStartElement(name);
        this.writer.writeCharacters(value);
        this.writer.writeEndElement();
    }

    public final void writeVector(String name, Vector3 value)
            throws XMLStreamException {
        // Components are joined with single spaces.
        this.writeElement(name, ValueHelpers.formatVector(value, " "));
    }

    public final void writeDouble(String name, double value)
            throws XMLStreamException {
        this.writeElement(name, ValueHelpers.doubleToString(value));
    }

    @Override
    public final void close() {
        try {
            // Closing the StAX writer does not close the underlying output stream; the checked
            // exception is rethrown unchecked because close declares none.
            this.writer.close();
        } catch (XMLStreamException ex) {
            throw new RuntimeException(ex);
        }
    }

    public XmlWriter(Stream stream, Charset encoding) throws XMLStreamException {
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        this.writer = factory.createXMLStreamWriter(new OutputStreamWriter(stream.getOutputStream(), encoding));
    }

    public final void writeStartElement(String name) throws XMLStreamException {
        writer.writeStartElement(name);
    }

    public final void writeNamespacedAttribute(String prefix, String attrName, String namespaceUri, String value) throws XMLStreamException {
        // StAX takes the namespace URI before the local name; a null URI is passed as an empty
        // string.
        writer.writeAttribute(prefix, namespaceUri == null ? "" : namespaceUri, attrName, value);
    }

    public final void writeEndElement() throws XMLStreamException {
        writer.writeEndElement();
    }

    public final void writeProcessingInstruction(String target, String value) throws XMLStreamException {
        writer.writeProcessingInstruction(target, value);
    }

    public final void writeStartElementWithNamespace(String name, String namespace) throws XMLStreamException {
        writer.writeStartElement(name);
        // The default namespace is declared on the element just started, so it must come before
        // any child or text is written.
        writer.writeDefaultNamespace(namespace);
    }

    public final void writeCharacters(String characters) throws XMLStreamException {
        writer.writeCharacters(characters);
    }
}
