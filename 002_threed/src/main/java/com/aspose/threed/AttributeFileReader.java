/*
 * Reads a text attribute file and assigns its name/value pairs as properties on named scene nodes
 * and on the scene's asset info. init first checks the leading literal and reads the start, end
 * and name-end markers from the header line. It then indexes nodes by name and walks the blocks.
 * Each block opens with the start marker and an object name, then holds lines of key, name-end
 * marker and value. buffer2 is reused as scratch for every line, and keys are interned through
 * valueKeys so repeated names share one String.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

final class AttributeFileReader extends TextReaderBase
{
    private Scene scene;

    /**
     * The three markers stay null until init parses them from the header line, and the block loop
     * needs all three.
     */
    private String startMarker;

    private String endMarker;

    private String nameEndMarker;

    /**
     * A hashed slice over buffer2 used as a lookup probe. capture widens it to the buffer's
     * current length and rehashes, so valueKeys can be probed with the buffer's text before any
     * String is built.
     */
    static final class MarkedSegment extends TextSlices.HashedSlice
    {
        public MarkedSegment(StringBuilder buf, int start, int cnt)
        {
            super(buf, 0, 0);
        }

        public final void capture()
        {
            this.length = this.source.length();
            this.computeHash();
        }
    }

    /**
     * The constructor replaces this default with its argument; a null or empty prefix adds nothing
     * to keys.
     */
    private String prefix = "rvm:";

    private StringBuilder buffer2;

    private AttributeFileReader.MarkedSegment cursor;

    private HashMap<String, A3DObject> objectsByName;

    /**
     * Maps key text, held as slices over valueBuffer, to one shared String per distinct key. The
     * text lives in valueBuffer because buffer2 is overwritten for each line.
     */
    private HashMap<CharSlice, String> valueKeys;

    private StringBuilder valueBuffer;

    private A3DObject currentObject;

    public AttributeFileReader(Scene scene, Stream input, String prefix, Charset enc) throws IOException
    {
        super(new java.io.InputStreamReader(input.getInputStream(), enc));
        try
        {
            this.buffer2 = new StringBuilder(100);
            this.objectsByName = new HashMap<String, A3DObject>();
            this.valueKeys = new HashMap<CharSlice, String>();
            this.valueBuffer = new StringBuilder(1000);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }

        this.scene = scene;
        this.prefix = prefix;
        // cursor wraps buffer2, so capture always measures whatever the buffer currently holds.
        cursor = new AttributeFileReader.MarkedSegment(this.buffer2, 0, 0);
    }

    public final void init() throws IOException
    {
        // The stream must begin with this literal, or the import fails before any property is
        // assigned.
        if (!matchLiteral("CADC_Attributes_File "))
        {
            throw new ImportException("The input is not a valid attribute file");
        }

        this.readLine(buffer2);
        String tmp = buffer2.toString();
        this.startMarker = extractValue(tmp, "start:", ",");
        this.endMarker = extractValue(tmp, "end:", ",");
        this.nameEndMarker = extractValue(tmp, "name_end:", ",");
        if (this.startMarker == null || this.endMarker == null || this.nameEndMarker == null)
        {
            throw new ImportException("The input is not a valid attribute file");
        }

        this.scene.rootNode.accept(new NodeVisitor()
        {
            @Override
            public final boolean call(Node obj)
            {
                if (obj.getName() != null)
                {
                    // A later node with the same name overwrites an earlier one, so duplicates
                    // resolve to the last node visited.
                    AttributeFileReader.this.objectsByName.put(obj.getName(), obj);
                }

                return true;
            }
        });
        // Added after the node walk, so it replaces any node that is itself named this way.
        this.objectsByName.put("Header Information", this.scene.getAssetInfo());

        while (true)
        {
            // Skip all whitespaces
            skipWhitespaceOnly();
            // Skip begin marker.
            if (this.matchLiteral(this.startMarker))
            {
                this.skipWhitespaceOnly();
                this.buffer2.setLength(0);
                this.readLine(this.buffer2);
                String objectName = this.buffer2.toString();
                A3DObject[] foundObject = new A3DObject[1];
                AsposeUtils.tryGetValue(this.objectsByName, objectName, foundObject);
                // An unknown name leaves currentObject null; the block is still parsed, but its
                // values are dropped.
                this.currentObject = foundObject[0];

                // Assign property.
                while (this.hasMore())
                {
                    // First check if we reach the end of one node.
                    this.skipWhitespaceOnly();
                    if (this.matchLiteral(this.endMarker))
                    {
                        break;
                    }

                    this.skipWhitespaceOnly();
                    if (this.matchLiteral(this.startMarker))
                    {
                        // two marker are in conjunction. It means we are reading two start marker of two nodes verbatim.
                        this.unread(' ');
                        this.unreadString(this.startMarker);
                        break;
                    }

                    this.setCapture(this.buffer2);
                    if (this.prefix != null && this.prefix.length() != 0)
                    {
                        // The key becomes the prefix followed by the name text, e.g. "rvm:" plus
                        // the name.
                        this.buffer2.append(this.prefix);
                    }

                    this.skipUntilString(this.nameEndMarker);
                    String key;
                    String[] foundKey = new String[1];
                    (this.cursor).capture();
                    // Reuse an already interned key string when the same name was read before
                    if (AsposeUtils.tryGetValue(this.valueKeys, this.cursor, foundKey))
                    {
                        key = foundKey[0];
                    }
                    else
                    {
                        // First sighting: the key text is appended to valueBuffer from keyStart,
                        // and a slice over that copy becomes the map key, so later probes through
                        // cursor can find it.
                        int keyStart = this.valueBuffer.length();
                        int keyEnd = this.buffer2.length();
                        key = this.buffer2.toString();
                        this.valueBuffer.append(key);
                        TextSlices.HashedSlice hashedKey = new TextSlices.HashedSlice(this.valueBuffer, keyStart, keyEnd);
                        this.valueKeys.put(hashedKey, key);
                    }

                    this.skipWhitespaceOnly();
                    String value;
                    this.readLine(this.buffer2);
                    value = this.buffer2.toString();
                    if (this.currentObject != null)
                    {
                        this.currentObject.setProperty(key, value);
                    }
                }

                while (true)
                {
                    // Consumes any run of end markers, including none, so extra closers are not
                    // read later as stray lines.
                    this.skipWhitespaceOnly();
                    if (!(this.matchLiteral(this.endMarker)))
                    {
                        break;
                    }
                }
            }
            else
            {
                // Stray text outside a block is skipped one line at a time.
                this.buffer2.setLength(0);
                this.readLine(this.buffer2);
            }

            if (!(this.hasMore()))
            {
                break;
            }
        }
    }

    private String extractValue(String tmp, String start, String end)
    {
        // Finds start, then the next end after it, and trims the text between them; returns null
        // if either is absent. E.g. for "start: X1 ,end:..." startIndex becomes 6 and endIndex 10,
        // and substringTrimmed(tmp, 6, 9) yields "X1".
        int startIndex = tmp.indexOf(start);
        if (startIndex == -1)
        {
            return null;
        }

        startIndex += start.length();
        int endIndex = tmp.indexOf(end, startIndex);
        if (endIndex == -1)
        {
            return null;
        }

        return substringTrimmed(tmp, startIndex, endIndex - 1);
    }

    private static String substringTrimmed(String str, int index, int end)
    {
        // Index moves past leading whitespace and end moves back past trailing whitespace; the
        // result spans [index, end).
        while (Character.isWhitespace(str.charAt(index)))
        {
            index += 1;
        }

        while (end > index && end > 1 && Character.isWhitespace(str.charAt(end - 1)))
        {
            end -= 1;
        }

        return str.substring(index, index + (end - index));
    }
}
