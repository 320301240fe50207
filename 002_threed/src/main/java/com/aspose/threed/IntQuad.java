package com.aspose.threed;

import java.io.Serializable;

final class IntQuad implements Struct, Serializable {
   public int from;
   public int to;
   public int level;
   public int tag;
   static final long serialVersionUID = 1394822475L;

   public IntQuad(int from, int to, int level, int tag) {
      this.from = from;
      this.to = to;
      this.level = level;
      this.tag = tag;
   }

   /**
    * The comparison is strict: equal from and to count as not ascending.
    */
   final boolean isAscending() {
      return this.from < this.to;
   }

   @Override
   public final String toString() {
      // For example, 1, 5, 2, 7 prints "1->5, @2, #7".
      return String.format("%s->%s, @%s, #%s", this.from, this.to, this.level, this.tag);
   }

   public IntQuad() {
   }

   private IntQuad(IntQuad others) {
      this.from = others.from;
      this.to = others.to;
      this.level = others.level;
      this.tag = others.tag;
   }

   @Override
   public final int hashCode() {
      HashCodeBuilder builder = new HashCodeBuilder();
      builder.append(this.from);
      builder.append(this.to);
      builder.append(this.level);
      builder.append(this.tag);
      return builder.hashCode();
   }

   @Override
   public final boolean equals(Object obj) {
      // Equality covers all four fields, the same fields fed to hashCode.
      if (!(obj instanceof IntQuad)) {
         return false;
      }

      IntQuad others = (IntQuad)obj;
      if (this.from != others.from) {
         return false;
      } else if (this.to != others.to) {
         return false;
      } else if (this.level != others.level) {
         return false;
      } else {
         return this.tag == others.tag;
      }
   }

   @Override
   public final Object clone() {
      // Uses the private copy constructor, so it never throws CloneNotSupportedException.
      return new IntQuad(this);
   }

   @Override
   public final void copyFrom(Object o) {
      // A null argument leaves this unchanged. A non-IntQuad argument throws ClassCastException at
      // the cast.
      IntQuad others = (IntQuad)o;
      if (others != null) {
         this.from = others.from;
         this.to = others.to;
         this.level = others.level;
         this.tag = others.tag;
      }

   }
}
