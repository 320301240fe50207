/*
 * Keeps the cross-reference table of a PDF document and loads its objects lazily, or numbers new
 * objects while a document is being built. readObjectStream decodes xref stream rows into
 * xrefEntries through setXrefEntry. resolve and loadObject parse an entry on first use, either at
 * its file offset or by unpacking the object stream that holds it. Each load stamps the entry with
 * a counter that trimCache uses to keep only the 100 highest-stamped entries in accessOrder.
 * getCrypt returns null until initCrypt finds an encryption dictionary.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

final class PdfDocumentReader
{
    private PdfDecryptor crypt;

    /**
     * Cached catalog dictionary; the no-argument constructor sets it to a new Catalog dictionary.
     */
    private PdfDictionary trailer;

    PdfIndirectReference catalogRef;

    PdfIndirectReference encryptRef;

    /**
     * Indexed by object number; a null slot means a free or unknown object.
     */
    ReadState[] xrefEntries;

    Stream stream;

    private PdfParser parser;

    byte[] rawData;
    /**
     * Object numbers in the order readObjectAt parsed them; trimCache sorts and truncates this
     * list.
     */
    private ArrayList<Integer> accessOrder;
    /**
     * Incremented on each loadObject hit; its value is stored in the entry's column as a recency
     * stamp.
     */
    private int accessCounter;

    /**
     * Does nothing when there is no encryption reference or when it does not resolve to a
     * dictionary; otherwise builds the decryptor that getCrypt returns.
     */
    public final void initCrypt(byte[] documentId)
            throws IOException
    {
        if (this.encryptRef == null) return;
        Object resolved = this.resolve(this.encryptRef);
        PdfDictionary enc = resolved instanceof PdfDictionary ? (PdfDictionary) resolved : null;
        if (enc == null)
            return;
        this.crypt = new PdfDecryptor(this, documentId, enc);
    }

    public final PdfStream parseStreamObject(byte[] data)
            throws IOException
    {
        // Wraps the bytes in a MemoryStream read through a StreamSource bound to this reader.
        return new StreamSource(this, new MemoryStream(data));
    }

    /**
     * Resolves catalogRef once and caches the result; a non-dictionary result leaves the cache
     * null, so the next call resolves it again.
     */
    public final PdfDictionary getTrailer()
            throws IOException
    {
        if (this.trailer != null)
            return this.trailer;
        Object resolved = this.resolve(this.catalogRef);
        this.trailer = resolved instanceof PdfDictionary ? (PdfDictionary) resolved : null;
        return this.trailer;
    }

    /**
     * Returns the decryptor set up by {@link #initCrypt(byte[])}, or null if there is none.
     */
    public final PdfDecryptor getCrypt()
    {
        if (this.crypt == null && this.encryptRef != null)
        {
            return this.crypt;
        }
        return this.crypt;
    }

    /**
     * An ObjectEntry yields its value, a PdfIndirectReference is loaded by number, and anything else is
     * returned unchanged.
     */
    public final Object resolve(Object object)
            throws IOException
    {
        if (object instanceof ObjectEntry)
        {
            ObjectEntry e = object instanceof ObjectEntry ? (ObjectEntry) object : null;
            return e.value;
        }
        PdfIndirectReference ref = object instanceof PdfIndirectReference ? (PdfIndirectReference) object : null;
        if (ref == null) return object;
        return this.loadObject(ref.number);
    }

    private Object loadObject(int num)
            throws IOException
    {
        // A number outside the table and a free slot both load as null.
        if (num < 0 || num >= this.xrefEntries.length)
        {
            return null;
        }
        ReadState e = this.xrefEntries[num];
        if (e == null)
        {
            return null;
        }

        // The first use parses the object; later calls reuse e.source until trimCache clears it.
        if (e.source == null)
        {
            e.source = this.readObjectAt(num, e);
            if (e.source == null)
                return null;
        }
        // Stamps the entry with the next counter value so trimCache ranks it as recently used.
        e.column = accessCounter++;
        return e.source.value;
    }

    /**
     * Maps a filter name to its decoder for PdfStreamObject.getData; FlateDecode goes through
     * PdfPredictorFilter and DCTDecode is mapped to IdentityCodec.
     */
    static final HashMap<PdfName, PdfStreamFilter> filterDecoders;

    static
    {
        filterDecoders = new HashMap<>();
        filterDecoders.put(PdfName.flateDecode, new PdfPredictorFilter());
        filterDecoders.put(PdfName.dctDecode, new IdentityCodec());
    }
    /**
     * Nesting depth of readObjectAt; above zero, a read runs inside another and must restore the
     * stream position afterwards.
     */
    private int depth = 0;

    /**
     * Type-1 entries are parsed at their offset. Type-2 entries load the containing object stream,
     * which stores every listed object whose entry still points to it into xrefEntries at once.
     */
    private ObjectEntry readObjectAt(int num, ReadState e)
            throws IOException
    {
        //a nested read restores the stream position when it finishes
        boolean isSubroutine = depth++ > 0;
        // The outer position is taken with a zero seek from the current position and restored with
        // an absolute seek in the finally block.
        long orig = 0;
        if (isSubroutine) orig = this.stream.seek(0, 1);
        try
        {
            accessOrder.add(num);
            // Clears the recency stamp; loadObject sets the real one once parsing returns.
            e.column = 0;
            // Type-1 entries have flag false and hold a byte offset; type-2 entries have flag true
            // and keep the containing stream's number in line.
            if (!e.flag)
            {
                this.parser.seekTo(e.offset);
                Object result = this.parser.parseObject();
                return result instanceof ObjectEntry ? (ObjectEntry) result : null;
            }
            int dataNumber = e.line;
            // Loading the container can itself re-enter readObjectAt, which is why the depth and
            // position handling exist.
            Object container = loadObject(dataNumber);
            PdfStream objectStream = container instanceof PdfStream ? (PdfStream) container : null;
            int[] n = new int[1];
            if (objectStream != null)
            {
                // The count defaults to 0 when absent or not an integer, and a zero count unpacks
                // nothing.
                objectStream.dictionary.getInt(PdfName.componentCount, n, 0);
                int count = n[0];
                if (count > 0)
                {
                    byte[] data = objectStream.getData();
                    // A count larger than the data cannot fit in it, so it is rejected before
                    // arrays of that size are allocated.
                    if (data == null || count > data.length)
                        throw new IOException("Invalid object count in object stream");
                    try (MemoryStream ms = new MemoryStream(data))
                    {
                        PdfParser objStmReader = new PdfParser(ms, false);
                        int[] objNumbers = new int[count];
                        int[] offsets = new int[count];
                        // The header holds count pairs of object number and offset, all parsed
                        // before any object value.
                        for (int i = 0; i < count; i++)
                        {
                            objNumbers[i] = (Integer) objStmReader.parseObject();
                            offsets[i] = (Integer) objStmReader.parseObject();
                        }
                        for (int i = 0; i < count; i++)
                        {
                            int objNumber = objNumbers[i];
                            // Each value is parsed even when its number is then skipped, which
                            // keeps the parser on the next object.
                            Object value = objStmReader.parseObject();
                            if (objNumber < 0 || objNumber >= this.xrefEntries.length)
                                continue;
                            // Fills the entries of every object in this stream that still point
                            // to it, not only the one requested.
                            ReadState cur = this.xrefEntries[objNumber];
                            if (cur == null || !cur.flag || cur.line != dataNumber)
                                continue;
                            cur.source = new ObjectEntry(objNumber, 0, value);
                        }
                    }
                }
            }
            // The requested entry may have been filled by the loop above; if not, its source is
            // still null and null is returned.
            if (num < 0 || num >= this.xrefEntries.length || this.xrefEntries[num] == null)
                return null;
            return this.xrefEntries[num].source;
        }
        finally
        {
            depth--;
            if (isSubroutine) this.stream.seek(orig, 0);
        }
    }

    /**
     * Grows the table to twice index+1 slots when it is shorter, keeping existing entries; e.g.
     * index 9 needs 10, so a table shorter than 20 becomes 20 long.
     */
    final void ensureCapacity(int index)
    {
        index += 1; //take the obj id 0
        if (this.xrefEntries != null && this.xrefEntries.length >= index << 1)
            return;
        ReadState[] newXrefEntries = new ReadState[index << 1];
        if (this.xrefEntries != null)
        {
            System.arraycopy(this.xrefEntries, 0, newXrefEntries, 0, this.xrefEntries.length);
        }
        this.xrefEntries = newXrefEntries;
    }

    /**
     * Decodes an xref stream: indexKey gives start and count pairs (defaulting to 0 and the size
     * entry), widthsKey gives three field widths, and each row becomes one xref entry.
     */
    public final void readObjectStream(PdfStream stream)
            throws IOException
    {
        byte[] streamContent = stream.getData();

        Object index[] = new Object[1];
        int[] cursor = new int[1];

        stream.dictionary.tryGet(PdfName.indexKey, index);

        int[] indexes;

        Object value$1;
        if ((value$1 = index[0]) instanceof PdfArray)
        {
            Object[] tmp = ((PdfArray) value$1).getValues();
            indexes = new int[tmp.length];
            for (int i = 0; i < tmp.length; i++)
            {
                indexes[i] = (Integer) tmp[i];
            }
        }
        else
        {
            indexes = new int[2];
            int n = (Integer) stream.dictionary.get(PdfName.sizeKey);
            indexes[0] = 0;
            indexes[1] = n;
        }
        PdfArray fields = (PdfArray) stream.dictionary.get(PdfName.widthsKey);
        Object[] fieldsArray = fields.getValues();
        int fieldLength1 = (Integer) fieldsArray[0];
        int fieldLength2 = (Integer) fieldsArray[1];
        int fieldLength3 = (Integer) fieldsArray[2];
        if (fieldLength1 < 0 || fieldLength2 < 0 || fieldLength3 < 0)
            throw new IOException("Invalid field widths in xref stream");
        // The row size is summed in long so that large widths cannot overflow.
        long entrySize = (long) fieldLength1 + fieldLength2 + fieldLength3;
        int[] declaredSize = new int[1];
        boolean hasSize = stream.dictionary.getInt(PdfName.sizeKey, declaredSize, 0);

        int index1 = 0;
        PdfPlaceholder objContent = new PdfPlaceholder();
        // Walks start/count pairs; an odd trailing element is ignored.
        for (int i = 0; i + 1 < indexes.length; i += 2) {
             int startObjectNumber = indexes[i];
            int count = indexes[i + 1];
            if (startObjectNumber < 0 || count < 0)
                throw new IOException("Invalid index in xref stream");
            // E.g. start 10 and count 5 with a declared size of 12 throws, since 15 exceeds 12.
            if (hasSize && (long) startObjectNumber + count > declaredSize[0])
                throw new IOException("Xref stream index exceeds declared size");
            // E.g. 4 rows with widths 1, 2 and 1 need 16 bytes after index1; a zero row size with
            // rows to read is rejected as well.
            if (count > 0 && (entrySize == 0 || (long) count * entrySize > (long) streamContent.length - index1))
                throw new IOException("Xref stream data is shorter than its index");
             // Ensures the last number in this run, start+count-1, is addressable.
             this.ensureCapacity(startObjectNumber + count);

          for (int j = 0; j < count; j++) {
             //read object definitions and put them into xref list, the values are loaded lazily
              cursor[0] = index1;
              int field1 = readField(streamContent, cursor, fieldLength1);
              int field2 = readField(streamContent, cursor, fieldLength2);
              int field3 = readField(streamContent, cursor, fieldLength3);
              index1 = cursor[0];
              this.setXrefEntry(startObjectNumber, field1, field2, field3);
              startObjectNumber++;
          }
        }
        return;
    }

    /**
     * field1 is the entry type: 0 free, 1 a byte offset in field2, 2 stored in the object stream
     * numbered field2; other types leave the slot as it is.
     */
    final void setXrefEntry(int num, int field1, int field2, int field3)
    {
        // Sections are read newest first, following Prev, so an entry set by a newer section stays.
        if (this.xrefEntries[num] != null)
            return;
        switch (field1)
        {
            case 0:
                // A free entry leaves the slot null, so an older section read later can still fill
                // it.
                this.xrefEntries[num] = null;
                return;
            case 1:
                ReadState e = this.xrefEntries[num] = new ReadState();
                e .flag = false;
                e .offset = field2;
                return;
            case 2:
              e = this.xrefEntries[num] = new ReadState();
              e .flag = true;
              e .line = field2;
                return;
        }
    }

    /**
     * Reads big-endian: width 2 over bytes 0x01 0x02 gives 258 and advances offset by 2; width 0
     * consumes nothing and yields 1.
     */
    private static int readField(byte data[], int[] offset, int fieldSize)
    {
        if (fieldSize == 0) return 1; //If the field size is zero then the default value is 1
        int result = 0;
        for (int i = 0; i < fieldSize; i++)
        {
            result = (result << 8) | (0xFF & data[offset[0]++]);
        }
        return result;
    }

    /**
     * References pass straight through and numbered objects reuse their stored entry; number 0
     * means unnumbered, so the first null slot from 1 upward is claimed, growing the table when
     * none is free.
     */
    public final PdfIndirectReference getOrCreateRef(ObjectNumbered object)
    {
        if ((Object) object instanceof PdfIndirectReference)
        {
            return (PdfIndirectReference) (Object) object;
        }
        ObjectEntry entry;
        if (object.getNumber() == 0)
        {
            int newNumber = -1;
            int size = this.xrefEntries.length;
            // Slot 0 is never handed out, as it stands for object id 0.
            for (int i = 1; i < size; i++)
            {
                if (this.xrefEntries[i] == null)
                {
                    newNumber = i;
                    break;
                }
            }
            if (newNumber == -1)
            {
                //no free slot in current pdf
                this.ensureCapacity(this.xrefEntries.length + 1);
                // After growth the search starts at the old length; Math.max keeps 1 as the lowest
                // number, e.g. an empty table grows to 4 slots and hands out 1.
                newNumber = Math.max(1, size);
                for (; newNumber < this.xrefEntries.length; newNumber++)
                {
                    if (this.xrefEntries[newNumber] == null)
                        break;
                }
                if (newNumber == this.xrefEntries.length)
                    //Should never go to here
                    throw new RuntimeException("Cannot allocate object id");
            }
            entry = new ObjectEntry(newNumber, 0, object);
            object.setNumber(newNumber);
            this.xrefEntries[newNumber] = new ReadState(entry);
        }
        else
        {
            // A numbered object reuses the entry created when this reader numbered it.
            entry = this.xrefEntries[object.getNumber()].source;
        }
        return new PdfIndirectReference(this, entry);
    }

    /**
     * Once at least 100 numbers are recorded, sorts accessOrder by descending stamp, clears the
     * cached value of every entry past the first 100 and drops those numbers, leaving 100.
     */
    public final void trimCache(int limit)
    {
        //only cache the most recent 100 objects into memory
        if (this.accessOrder.size() < 100)
        {
            return;
        }
        Collections.sort(this.accessOrder, new XrefAccessOrderComparator(this));
        for (int i = 100; i < this.accessOrder.size(); i++)
        {
            int k = this.accessOrder.get(i);
            ReadState e = this.xrefEntries[k];
            if (e != null)
            {
                e.source = null;
                e.column = 0;
            }
        }
        int count = this.accessOrder.size() - 100;
        this.accessOrder.subList(100, 100 + count).clear();
    }

    /**
     * Reading constructor: objects are parsed from the parser's source stream.
     */
    public PdfDocumentReader(PdfParser parser)
    {
        this.initFields();
        this.stream = parser.source;
        this.parser = parser;
    }

    /**
     * Writing constructor: starting from an empty table, the new Catalog dictionary gets object
     * number 1.
     */
    public PdfDocumentReader()
    {
        this.initFields();
        this.trailer = new PdfDictionary(PdfName.catalog);
        this.catalogRef = this.getOrCreateRef(this.trailer);
    }

    private void initFields()
    {
        try
        {
            this.xrefEntries = new ReadState[0];
            this.accessOrder = new ArrayList<Integer>();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}
