/*
 * Walks XML element by element on top of an XmlInputReader, keeping its own record of nesting.
 * advance enters the current element and moves to its first child start or to its end; each
 * non-empty element entered pushes its depth on depthStack, and an end element pops it and sets
 * pendingEnd. consumeEvent then tells the caller whether a child was found, and skipElement moves
 * past content to the next start element or out of the level. The read methods turn the current
 * element's text into strings, numbers, arrays and vectors.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

/// <summary>
/// 解析XML
/// </summary>
class XmlNodeReader
{

    /// <summary>
    /// 构造函数
    /// </summary>
    /// <param name="data">xml数据</param>
    public XmlNodeReader(byte[] data)
        throws IOException
    {
        init();
        reader = new XmlInputReader(new MemoryStream(data));
    }

    /// <summary>
    /// 构造函数
    /// </summary>
    /// <param name="stream">原始流</param>
    public XmlNodeReader(Stream stream)
        throws IOException
    {
        init();
        reader = new XmlInputReader(stream);
    }

    /// <summary>
    /// 构造函数
    /// </summary>
    /// <param name="xr">流</param>
    public XmlNodeReader(XmlInputReader xr)
    {
        init();
        reader = xr;
    }

    public final boolean advance()
        throws XMLStreamException
    {
        // An empty element has no children, so advance reports true at once without touching the
        // stack.
        pendingEnd = reader.isEmptyElement();
        if (!pendingEnd)
        {
            depth = reader.getDepth();
            // Throws ArrayIndexOutOfBoundsException once more than 1000 levels are open, the size
            // init gives the stack.
            depthStack[stackTop++] = depth;
            do
            {
                boolean started;
                if (!reader.read())
                {
                    started = false;
                } else
                if (reader.getNodeType() == XMLStreamConstants.END_ELEMENT)
                {
                    popDepth();
                    started = false;
                } else
                if (reader.getNodeType() == XMLStreamConstants.START_ELEMENT)
                {
                    started = true;
                } else
                {
                    // skip nodes that are neither start nor end elements
                    continue;
                }
                pendingEnd = !started;
                break;
            } while (true);
            // true means no child start was found: the element was empty, ended, or the input ran
            // out; false means the reader sits on a child's start.
            return pendingEnd;
        } else
        {
            return pendingEnd;
        }
    }

    private void popDepth()
    {
        pendingEnd = true;
        // the element that just ended was entered one level below the one whose children resume
        depth = depthStack[--stackTop] - 1;
    }

    /**
     * Reads and clears pendingEnd: true when the last advance found a child start, false when an
     * end was pending; either way the flag is false for the next check.
     */
    public final boolean consumeEvent()
    {
        boolean pendingEnd = this.pendingEnd;
        this.pendingEnd = false;
        return !pendingEnd;
    }

    public final int getEventType()
    {
        return reader.getNodeType();
    }

    public final java.lang.String getName()
    {
        return reader.getName();
    }

    /**
     * Moves the underlying reader forward one node and returns true unless that reached end of
     * input.
     */
    public final boolean isEmptyElement()
        throws XMLStreamException
    {
        reader.read();
        return !reader.isEof();
    }

    public final void skipElement()
        throws XMLStreamException
    {
        do
        {
            // Already above the level being walked, so the level is closed without reading
            // further.
            if (reader.getDepth() < depth)
            {
                popDepth();
                return;
            }
            int currentDepth = reader.getDepth();
            reader.read();
            if (reader.getDepth() < currentDepth)
            {
                popDepth();
                return;
            }
            if (reader.getDepth() > currentDepth)
            {
                // The read went into nested content: ends are read until back at the starting
                // depth, so elements inside are not taken as the next sibling.
                while (reader.getDepth() > currentDepth) 
                {
                    reader.readEndElement();
                }
                reader.moveToContent();
            }
            if (reader.getNodeType() == XMLStreamConstants.END_ELEMENT)
            {
                reader.moveToContent();
                // Closing tag of the walked level itself (reader depth equals the tracked depth):
                // pop and stop.
                if (reader.getNodeType() == XMLStreamConstants.END_ELEMENT && reader.getDepth() == depth)
                {
                    popDepth();
                    return;
                }
                if (reader.getDepth() < depth)
                {
                    popDepth();
                    return;
                }
            }
            if (reader.getNodeType() == XMLStreamConstants.START_ELEMENT)
            {
                // A start element was reached: return on it, leaving the stack and pendingEnd as
                // they were.
                return;
            }
        } while (!reader.isEof());
        if (reader.isEof())
        {
            popDepth();
            return;
        } else
        {
            return;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        boolean _flag;
        switch (getEventType())
        {
        case XMLStreamConstants.START_ELEMENT:
            result.append("Element");
            _flag = true;
            break;

        case XMLStreamConstants.END_ELEMENT:
            result.append("EndElement");
            _flag = true;
            break;

        case XMLStreamConstants.CHARACTERS:
            result.append("Text");
            _flag = true;
            break;

        default:
            _flag = false;
            break;
        }
        if (!_flag)
        {
            switch (getEventType())
            {
            case XMLStreamConstants.SPACE:
                result.append("Whitespace");
                _flag = true;
                break;

            case XMLStreamConstants.CDATA:
                result.append("CDATA");
                _flag = true;
                break;

            default:
                _flag = false;
                break;
            }
        }
        if (!_flag)
        {
            result.append("???");
        }
        Object args[] = new Object[3];
        args[0] = getName();
        args[1] = depth;
        args[2] = reader.getDepth();
        // E.g. Element, name=mesh, depth=2/3: the tracked depth, then the underlying reader's
        // depth.
        result.append(String.format(", name=%s, depth=%d/%d", args));
        return result.toString();
    }

    public final java.lang.String getAttribute(java.lang.String s)
    {
        return reader.getAttribute(s);
    }

    public final java.lang.String getAttributeValue(java.lang.String s)
    {
        return getAttribute(s);
    }

    public final void skipEvent()
        throws XMLStreamException
    {
        // Stops on the element's end (an empty element is its own end); the caller's skipElement steps past it.
        int start = reader.getDepth();
        // Only a non-empty start element is read through; on any other node nothing moves.
        if (reader.getNodeType() == XMLStreamConstants.START_ELEMENT && !reader.isEmptyElement())
            while (reader.read() && !(reader.getNodeType() == XMLStreamConstants.END_ELEMENT && reader.getDepth() == start)) {
            }
    }

    final int[] readIntArray(int result[][])
        throws XMLStreamException
    {
        // The parsed array is both stored in result[0] and returned, so result needs at least one
        // slot.
        return result[0] = ValueHelpers.parseInts(readText());
    }

    final java.lang.String readText()
        throws XMLStreamException
    {
        // Already at an end tag means the element had no text; the end is consumed and an empty
        // string returned.
        if (reader.getNodeType() == XMLStreamConstants.END_ELEMENT)
        {
            reader.readEndElement();
            return "";
        }
        if (reader.getNodeType() == XMLStreamConstants.START_ELEMENT && reader.isEmptyElement())
        {
            return "";
        }
        // On a text or whitespace node its value is returned without moving the reader.
        if (reader.getNodeType() == XMLStreamConstants.CHARACTERS || reader.getNodeType() == XMLStreamConstants.SPACE)
        {
            return reader.getValue();
        }
        // Otherwise step one node and let readString gather the content; if there is no next node
        // the result is an empty string.
        if (!reader.read())
        {
            return "";
        }
        if (reader.getNodeType() == XMLStreamConstants.END_ELEMENT)
            return reader.readString();
        return reader.readString();
    }

    final java.lang.String[] readStringArray(java.lang.String result[][])
        throws XMLStreamException
    {
        return result[0] = ValueHelpers.splitNonEmpty(readText());
    }

    final double[] readDoubleArray(double result[][])
        throws XMLStreamException
    {
        return result[0] = ValueHelpers.parseDoubles(readText());
    }

    final void readVector3(Vector3 v)
        throws XMLStreamException
    {
        v.copyFrom(ValueHelpers.parseVector3(readText()));
    }

    final void readDoubleObject(Double result[])
        throws XMLStreamException
    {
        String str;
        // Missing or empty text yields null rather than a number, so an absent value stays
        // distinguishable from zero.
        if ((str = readText()) != null && str.length() != 0)
        {
            result[0] = ValueHelpers.parseDouble(str);
        } else
        {
            result[0] = null;
        }
    }

    public final float readFloatValue()
        throws XMLStreamException
    {
        String content;
        if ((content = readText()).indexOf(',') >= 0)
        {
            // Decimal commas become points, so 1,5 is parsed as 1.5; every comma is replaced, not
            // just the first.
            content = content.replace(',', '.');
        }
        return ValueHelpers.parseFloat(content, 0.0F);
    }

    public final double readDoubleValue()
        throws XMLStreamException
    {
        String content;
        if ((content = readText()).indexOf(',') >= 0)
        {
            content = content.replace(',', '.');
        }
        return ValueHelpers.parseDouble(content);
    }

    public final int readIntValue()
        throws XMLStreamException
    {
        String content;
        return ValueHelpers.parseInt(content = readText(), 0);
    }

    public final void skipToElement()
        throws XMLStreamException
    {
        // Stops on the next start element at any depth or at end of input, without touching the
        // depth stack.
        while (reader.read()) 
        {
            if (reader.getNodeType() == XMLStreamConstants.START_ELEMENT)
            {
                return;
            }
        }
    }

    final void readVector4(Vector4 v)
        throws XMLStreamException
    {
        v.copyFrom(ValueHelpers.parseVector4(readText()));
    }

    /**
     * Set to the entered element's depth by advance and to one less than the popped depth when a
     * level closes; skipElement compares reader depths against it.
     */
    private int depth;
    private XmlInputReader reader;
    /**
     * Depths of entered non-empty elements; stackTop is the count in use and the next free slot.
     */
    private int depthStack[];
    private int stackTop;
    /**
     * Set when an element level has ended or had no children; cleared by consumeEvent.
     */
    private boolean pendingEnd;

    private void init() {
        try {
            depthStack = new int[1000];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
