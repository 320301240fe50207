/*
 * A subclass of XmlNodeReader that only adds alias methods. Each alias forwards to one base method
 * and keeps no state of its own, so an alias behaves the same as the base call it wraps.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * The COLLADA readers walk the tree with enter / has-more / next loops; each naming below is
 * one of {@link XmlNodeReader}'s advance / consumeEvent / skipElement.
 */
final class StreamXmlReader extends XmlNodeReader {
    /**
     * The stream goes to the base reader as given, and an IOException from it propagates.
     */
    public StreamXmlReader(Stream input) throws IOException {
        super(input);
    }

    /** Moves to the root element. */
    public void startDocument() throws XMLStreamException {
        skipToElement();
    }

    public void enterChildren() throws XMLStreamException {
        advance();
    }

    public void enterElement() throws XMLStreamException {
        advance();
    }

    /**
     * hasMoreChildren, hasNextChild and hasNext all return the result of consumeEvent, so calling
     * one is the same as calling any other.
     */
    public boolean hasMoreChildren() {
        return consumeEvent();
    }

    public boolean hasNextChild() {
        return consumeEvent();
    }

    public boolean hasNext() {
        return consumeEvent();
    }

    /**
     * nextChild, nextElement and next all call skipElement.
     */
    public void nextChild() throws XMLStreamException {
        skipElement();
    }

    public void nextElement() throws XMLStreamException {
        skipElement();
    }

    public void next() throws XMLStreamException {
        skipElement();
    }

    public String currentName() {
        return getName();
    }

    /**
     * The typed reads return the base readDoubleValue, readFloatValue and readIntValue results
     * unchanged.
     */
    public double readDouble() throws XMLStreamException {
        return readDoubleValue();
    }

    public float readFloat() throws XMLStreamException {
        return readFloatValue();
    }

    public int readInt() throws XMLStreamException {
        return readIntValue();
    }
}
