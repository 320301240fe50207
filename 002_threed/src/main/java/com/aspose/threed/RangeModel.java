/*
 * Holds a start, end and step triple given at construction, plus a nested four-int value type,
 * Range, with value equality, cloning and copyFrom.
 */
package com.aspose.threed;

import java.io.Serializable;

class RangeModel {
    /**
     * The four ints are private and have no setters, so a new Range holds zeros and changes only
     * through copyFrom.
     */
    static final class Range implements Struct, Serializable
    {
        static final long serialVersionUID = 1715642808L;

        private int first;

        private int second;

        private int third;

        private int fourth;

        public Range() {
        }

        private Range(Range other)
        {
            this.first = other.first;
            this.second = other.second;
            this.third = other.third;
            this.fourth = other.fourth;
        }

        /**
         * Builds the hash from all four fields in order, consistent with equals.
         */
        public final int hashCode()
        {
            HashCodeBuilder __hb;
            (__hb = new HashCodeBuilder()).append(this.first);
            __hb.append(this.second);
            __hb.append(this.third);
            __hb.append(this.fourth);
            return __hb.hashCode();
        }

        /**
         * Equal only to another Range with the same four values; null or any other type gives
         * false.
         */
        public final boolean equals(Object obj)
        {
            if (!(obj instanceof Range))
            {
                return false;
            }
            Range that = (Range)obj;
            if (this.first != that.first)
            {
                return false;
            }
            if (this.second != that.second)
            {
                return false;
            }
            if (this.third != that.third)
            {
                return false;
            }
            if (this.fourth != that.fourth)
            {
                return false;
            }
            return true;
        }

        /**
         * Returns a new field-by-field copy.
         */
        public final Object clone()
        {
            return new Range(this);
        }

        /**
         * Copies all four fields from source. A null source leaves this Range unchanged, and a
         * non-Range throws ClassCastException.
         */
        public final void copyFrom(Object source)
        {
            Range rhs = (Range)source;
            Range lhs = this;
            if (rhs == null)
            {
                return ;
            }

            lhs.first = rhs.first;
            lhs.second = rhs.second;
            lhs.third = rhs.third;
            lhs.fourth = rhs.fourth;
        }

    }

    /**
     * Stores the arguments without checks, so a zero or negative step, or an end before start, is
     * kept as given.
     */
    public RangeModel(int start, int end, int step) {
        this.start = start;
        this.end = end;
        this.step = step;
    }

    public int start;

    public int end;

    public int step;
}
