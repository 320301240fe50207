/*
 * Keeps two kinds of entries in parallel tables. Slots each own a run of firstIndices, found by
 * their offset and length. Records each own a run of flags, whose length is the record's kind, and
 * a run of values, whose length is its size. Every run is appended at the end of its IndexList and
 * starts filled with -1. Entries are addressed by their position in slots or entries, and that
 * position is what the add methods return. findValue links a record's flags to its values through
 * the payload bit set.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class AttributeTable
{

    private ArrayList<Slot> slots;
    private ArrayList<Record> entries;
    private IndexList firstIndices;
    private IndexList flags;
    private IndexList values;

    /**
     * key starts at -1 and changes only through setPrimary. An offset of -1 means no storage was
     * reserved.
     */
    static final class Slot
    {
        public int key = -1;
        public short length;
        public int offset = -1;
    }

    /**
     * kind is the flag count, size is the value count, and ref starts equal to kind. start and
     * valueStart locate the record's runs in flags and values.
     */
    static final class Record
    {
        public int kind;
        public int size;
        public int ref;
        public IntBitSet payload;
        public int start;
        public int valueStart;

        public Record() {
            this.payload = new IntBitSet();
        }
    }

    public AttributeTable()
    {
        slots = new ArrayList<Slot>();
        entries = new ArrayList<Record>();
        firstIndices = new IndexList();
        flags = new IndexList();
        values = new IndexList();
    }

    /**
     * A new slot has length 0, so storage is reserved only for a nonzero length. First addSlot(3)
     * gets offset 0 and then addSlot(2) gets offset 3, leaving firstIndices with five -1 entries.
     * Length is treated as unsigned, so (short)-1 reserves 65535 entries.
     */
    public final int addSlot(short length,short reserve)
    {
        Slot slot = new Slot();
        int index = slots.size();
        slots.add(slot);
        int lengthVal = (int)length & 0xffff;
        if (((int)slot.length & 0xffff) != lengthVal)
        {
            slot.length = length;
            slot.offset = firstIndices.size();
            while (firstIndices.size() < slot.offset + lengthVal)
                firstIndices.appendInt(-1);
        }
        return index;
    }

    public final void setPrimary(int offset, int newMaxIndex)
    {
        Slot slot = slots.get(offset);
        slot.key = newMaxIndex;
    }

    public final void reserve(int offset,  short count)
    {
        slots.get(offset);
    }

    public final int getLength(int offset)
    {
        return (int)slots.get(offset).length & 0xffff;
    }

    /**
     * Returns -1 for an out-of-range slot index as well as for a slot whose key was never set.
     */
    public final int getKey(int kind)
    {
        if (kind >= 0 && kind < slots.size())
            return slots.get(kind).key;
        return -1;
    }

    /**
     * No bounds check against the slot's length, so an index beyond it reads into the next slot's
     * run.
     */
    public final int getSlotValue(int offset, int index)
    {
        Slot slot = slots.get(offset);
        return firstIndices.values[slot.offset + index];
    }

    /**
     * False for an out-of-range record index or for a record of kind 0.
     */
    public final boolean isEnabled(int kind)
    {
        boolean ret = false;
        if(kind >= 0 && kind < entries.size())
        {
            ret = entries.get(kind).kind != 0;
        }
        return ret;
    }

    public final int getKind(int kind)
    {
        return entries.get(kind).kind;
    }

    /**
     Clears all elements from the list.
     */
    public final void clear()
    {
        slots.clear();
        entries.clear();
        firstIndices.clear();
        flags.clear();
        values.clear();
    }

    /**
     Add a void record
     @return index of the new record
     */
    public final int addRecord(int kind, int s2, long payloadHi, short payloadLo)
    {

        Record record = new Record();
        int recordIndex = entries.size();
        entries.add(record);

        //check if need to init
        if (record.kind != kind)
        {
            record.kind = kind;
            record.ref = kind;
            record.size = s2;
            record.payload = new IntBitSet(payloadHi);
            record.start = flags.size();
            record.valueStart = values.size();

            //set all flags to -1
            fill(flags, kind, -1);
            if (s2 > 0)
                fill(values, s2, -1);
        }

        return recordIndex;
    }

    /**
     * Same as addRecord but builds the payload from an existing bit set.
     */
    public final int addRecordCopy(int kind, int s2, IntBitSet payload, short payloadLo)
    {
        Record record = new Record();
        int recordIndex = entries.size();
        entries.add(record);

        //check if need to init
        if (record.kind != kind)
        {
            record.kind = kind;
            record.ref = kind;
            record.size = s2;
            record.payload = new IntBitSet(payload);
            record.start = flags.size();
            record.valueStart = values.size();

            //set all flags to -1
            fill(flags, kind, -1);
            if (s2 > 0)
                fill(values, s2, -1);
        }
        return recordIndex;
    }

    /**
     * add counter element to table.
     */
    private static void fill(IndexList table, int count, int value)
    {
        // Each call appends count entries of -1 to the end of the table.
        for (int i = 0; i < count; ++i)
        {
            table.appendInt(-1);
        }
    }


    /**
     * update flages
     */
    public final boolean updateFlag(int recordId, int flagIndex, int newFlag)
    {
        // ref drops by one each time a write actually changes a flag. With kind 3, setting flag 0
        // from -1 to 7 makes ref 2, and writing 7 again leaves it at 2.
        Record rec = entries.get(recordId);
        rec.ref = rec.ref - ((flags.values[rec.start + flagIndex] != newFlag) ? 1 : 0);
        flags.replace(rec.start + flagIndex, newFlag);
        return true;
    }


    /**
     update value in record
     */
    public final boolean setValue(int recordId, int index, int value)
    {
        Record rec = entries.get(recordId);
        values.replace(rec.valueStart + index, value);
        return true;
    }


    /**
     Look for attribute value in record.
     @param targetFlag Attribute identifier.
     @param recordId Record id.
     @return Value if find target flag, otherwise -1
     */
    public final int findValue(int targetFlag, int recordId)
    {
        // Records with no values give -1 at once.
        Record rec;
        if ((rec = entries.get(recordId)).size <= 0)
            return -1;

        int count = rec.kind;
        // The cursor starts at the last value and moves forward, wrapping, at every set payload
        // bit. With size 2, bits {0,2} and flags [4,5,6], flag 4 gives values[0], flag 5 still
        // values[0] and flag 6 values[1]. A match before any set bit reads the last value.
        int dataCursor = rec.size - 1;
        for (int i = 0; i < count; i++)
        {
            if (rec.payload.isSet(i))
                ++dataCursor;
            if (dataCursor >= rec.size)
                dataCursor -= rec.size;
            if (flags.values[rec.start + i] == targetFlag)
                return values.values[rec.valueStart + dataCursor];
        }
        return -1;
    }

    /**
     * search slot value from slot table.
     */
    public final int indexOfSlot(int offset, int value)
    {
        Slot slot = slots.get(offset);
        for (int i = 0; i < ((int)slot.length & 0xffff); i++)
        {
            if (firstIndices.values[slot.offset + i] == value)
            {
                return i;
            }
        }
        return -1;
    }


    /**
     Search the index value of given flag,return -1 if not found.
     */
    public final int indexOfFlag(int entry, int flag)
    {
        // Linear scan that returns the position of the first matching flag.
        Record rec = entries.get(entry);
        int count = rec.kind;
        for (int i = 0; i < count; i++)
        {
            if (flags.values[rec.start + i] != flag)
                continue;
            return i;
        }
        return -1;
    }


    /**
     * modify slot value in slot table.
     */
    public final boolean setSlotValue(int offset, int index, int value)
    {
        Slot slot = slots.get(offset);
        firstIndices.replace(slot.offset + index, value);
        return true;
    }


    /**
     * get flag value in given record.
     */
    public final int getFlagValue(int record, int i)
    {
        Record rec = entries.get(record);
        return flags.values[rec.start + i];
    }

    /**
     * Counts slots only, not records.
     */
    public final int size()
    {
        return slots.size();
    }


    /**
     Returns kind of the record at a given index.
     */
    public final int getKindOf(int recordIndex)
    {
        return entries.get(recordIndex).ref;
    }


}
