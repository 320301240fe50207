/*
 * Reads a text attribute file and stores its name/value pairs as properties on objects of an
 * existing scene. readAttributes first checks the signature and reads the start, end and name-end
 * markers from the header line. It then indexes the scene's named nodes and asset info by name.
 * Each block that follows names one object and lists its properties. Property names get the prefix
 * and are interned, so a name that repeats across blocks maps to one shared string.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

final class AttributeFileImporter extends TextReaderBase {    
    public AttributeFileImporter(Scene scene, Stream stream, String prefix, Charset encoding) throws IOException
    {
        // The stream is decoded with the caller's charset; the reader base handles all peeking,
        // skipping and push-back on it.
        super(new InputStreamReader(stream.getInputStream(), encoding));
        this.buffer = new StringBuilder(100);
        this.objectsByName = new HashMap<String, A3DObject>();
        this.segmentNames = new HashMap<CharSource,String>();
        this.nameBuffer = new StringBuilder(1000);
        this.scene = scene;
        this.prefix = prefix;
        // The segment wraps the same builder as buffer, so after markEnd it spans whatever name
        // was just read, with no copy.
        this.segment = new BufferSpan(this.buffer, 0, 0);
    }

    private Scene scene;
    private String startMarker;
    private String endMarker;
    private String nameEndMarker;
    /**
     * The constructor always overwrites this default with its argument; a null or empty prefix
     * leaves names unprefixed.
     */
    private String prefix = "rvm:";
    private StringBuilder buffer;    
    private final BufferSpan segment;

    private HashMap<String, A3DObject> objectsByName;
    // Interned property names, keyed by their characters
    private HashMap<CharSource, String> segmentNames;
    /**
     * Holds the characters of every interned name back to back, so each key span in segmentNames
     * stays valid while buffer is reused.
     */
    private StringBuilder nameBuffer;
    private A3DObject currentObject;

    public final void readAttributes() throws IOException
    {

        // The signature must sit at the very start of the stream; the rest of that line is the
        // header.
        if (!skipIf("CADC_Attributes_File "))
        {
            throw new ImportException("The input is not a valid attribute file");
        }
        this.readLine(this.buffer);
        String header = this.buffer.toString();
        this.startMarker = extractBetween(header, "start:", ",");
        this.endMarker = extractBetween(header, "end:", ",");
        this.nameEndMarker = extractBetween(header, "name_end:", ",");        
        // All three markers must appear in the header, each followed by a comma, or the file is
        // rejected.
        if (this.startMarker == null || this.endMarker == null || this.nameEndMarker == null)
        {
            throw new ImportException("The input is not a valid attribute file");
        }

        // The visitor returns true so traversal visits the whole tree; when names repeat, the last
        // node visited wins.
        this.scene.getRootNode().accept(new NodeVisitor()
        {
            @Override
            public final boolean call(Node node)
            {
                if (node.getName() != null)
                {
                    objectsByName.put(node.getName(), node);
                }
                return true;
            }
        });
        // Put after the traversal, so this entry replaces any node that happens to have the same
        // name.
        this.objectsByName.put("Header Information", this.scene.getAssetInfo());
        
        do
        {
            this.skipWhitespace();
            if (this.skipIf(this.startMarker))
            {
                this.skipWhitespace();
                this.buffer.setLength(0);
                this.readLine(buffer);
                String objectName = this.buffer.toString();
                A3DObject[] foundObject = new A3DObject[1];
                // An unknown object name leaves currentObject null; its block is still read so
                // parsing stays in step, but the values are dropped.
                FileExtensions.tryGetValue(this.objectsByName , objectName, foundObject);
                this.currentObject = foundObject[0];
                while (!this.isEof())
                {
                    this.skipWhitespace();
                    if (this.skipIf(this.endMarker))
                    {
                        break;
                    }
                    this.skipWhitespace();
                    if (this.skipIf(this.startMarker))
                    {
                        // a new block begins, push the marker back for the outer loop
                        this.unread(' ');
                        this.pushBack(this.startMarker);
                        break;
                    }
                    this.beginToken(this.buffer);
                    if ((this.prefix != null) && (this.prefix.length() != 0))
                    {
                        this.buffer.append(this.prefix);
                    }
                    // The name runs from the prefix up to the name-end marker.
                    this.readUntil(this.nameEndMarker);
                    // The spaces before the name-end marker are not part of the name.
                    while (this.buffer.length() > 0 && Character.isWhitespace(this.buffer.charAt(this.buffer.length() - 1)))
                        this.buffer.setLength(this.buffer.length() - 1);

                    String propName;                    
                    String[] existingName = new String[1];
                    // Sets the span to the whole buffer and recomputes its hash, so the lookup
                    // compares the current name by content.
                    this.segment.markEnd();                    
                    if (FileExtensions.tryGetValue(this.segmentNames, this.segment, existingName))
                    {
                        propName = existingName[0];
                    }
                    else
                    {
                        int start = this.nameBuffer.length();
                        int end = this.buffer.length();
                        String newName = this.buffer.toString();
                        this.nameBuffer.append(newName);
                        // The span starts where the name was appended and is as long as the name,
                        // e.g. start 12 and length 8 for an 8-character name after 12 stored
                        // characters.
                        TextSpan.TextSpanRange nameSegment = new TextSpan.TextSpanRange(this.nameBuffer, start, end);
                        this.segmentNames.put(nameSegment, newName);
                        propName = newName;
                    }
                    String propValue;
                    this.skipWhitespace();
                    // The value is the rest of the line after the marker and any whitespace.
                    this.readLine(this.buffer);
                    propValue = this.buffer.toString();
                    if (this.currentObject != null)
                    {
                        this.currentObject.setProperty(propName, propValue);
                    }
                }

                // Extra end markers after a block are skipped along with the whitespace between
                // them.
                do
                {
                    this.skipWhitespace();
                }
                while (this.skipIf(this.endMarker));
            }
            else if (!this.isEof())
            {
                // Text outside a block is skipped a line at a time.
                this.buffer.setLength(0);
                this.readLine(this.buffer);
            }
        } while (!isEof());
    }

    /**
     * Finds token2 only after token1 and returns null when either is missing. The end index is
     * moved to the character just before token2, and that index is the exclusive end of the
     * trimmed range.
     */
    private String extractBetween(String sourceString, String token1, String token2)
    {
        int start = sourceString.indexOf(token1);
        if (start == -1)
        {
            return null;
        }
        start += token1.length();

        int end = sourceString.indexOf(token2, start);
        if (end == -1)
        {
            return null;
        }
        end--;

        return trimmedSubstring(sourceString, start, end);
    }

    private static String trimmedSubstring(String sourceString, int start, int end)
    {
        // Moves start past leading whitespace, then moves end back past trailing whitespace while
        // end stays above start.
        for (; Character.isWhitespace(sourceString.charAt(start)); start++)
        {
        }
        while ((end > start) && (end > 1) && Character.isWhitespace(sourceString.charAt(end - 1)))            
        {
            end--;
        }
        return sourceString.substring(start,start + (end - start));
    }

    /**
     * A span over the whole read buffer, used to look up names without allocating a string.
     */
    static final class BufferSpan extends TextSpan.TextSpanRange
    {
        public BufferSpan(StringBuilder buffer, int start, int length)
        {
            super(buffer, 0, 0);
        }

        /**
         * The span always starts at 0, so after this call it covers the whole buffer as it is now.
         */
        public final void markEnd()
        {
            this.length = this.source.length();
            this.updateHash();
        }
    }
}
