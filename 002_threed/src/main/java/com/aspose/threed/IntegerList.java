package com.aspose.threed;

/** A growable list of ints. */
final class IntegerList extends java.util.ArrayList<Integer> {
    /** Cuts the list to length, or pads it with value up to length. */
    void setLengthWith(int length, int value) {
        while (size() > length)
            remove(size() - 1);
        while (size() < length)
            add(value);
    }
}
