/*
 * Value type for one half-edge of a polygon mesh: origin and target vertex indices, the index of
 * its twin half-edge, and the index of its owning polygon. Equality and hashing use all four
 * fields, and clone and copyFrom copy all four, so instances act as values that can be duplicated
 * or overwritten in place.
 */
package com.aspose.threed;

import java.io.Serializable;

final class HalfEdge implements Struct, Serializable {
   public int origin;
   public int target;
   public int twin;
   public int polygon;
   static final long serialVersionUID = 1394822475L;

   public HalfEdge(int origin, int target, int twin, int polygon) {
      this.origin = origin;
      this.target = target;
      this.twin = twin;
      this.polygon = polygon;
   }

   /**
    * Of a twin pair, the half-edge running from the lower vertex index is the canonical one.
    */
   final boolean isCanonical() {
      // A half-edge from 3 to 7 is canonical and its twin from 7 to 3 is not. A loop whose ends
      // are equal is never canonical.
      return this.origin < this.target;
   }

   @Override
   public final String toString() {
      // Origin 3, target 7, twin 12 and polygon 5 print as "3->7, @12, #5".
      return String.format("%s->%s, @%s, #%s", this.origin, this.target, this.twin, this.polygon);
   }

   /**
    * Leaves all four indices at 0.
    */
   public HalfEdge() {
   }

   private HalfEdge(HalfEdge others) {
      this.origin = others.origin;
      this.target = others.target;
      this.twin = others.twin;
      this.polygon = others.polygon;
   }

   @Override
   public final int hashCode() {
      // Hashes the same four fields that equals compares, so equal half-edges get equal hash
      // codes.
      HashCodeBuilder builder = new HashCodeBuilder();
      builder.append(this.origin);
      builder.append(this.target);
      builder.append(this.twin);
      builder.append(this.polygon);
      return builder.hashCode();
   }

   @Override
   public final boolean equals(Object obj) {
      if (!(obj instanceof HalfEdge)) {
         return false;
      }

      HalfEdge others = (HalfEdge)obj;
      if (this.origin != others.origin) {
         return false;
      } else if (this.target != others.target) {
         return false;
      } else if (this.twin != others.twin) {
         return false;
      } else {
         return this.polygon == others.polygon;
      }
   }

   @Override
   public final Object clone() {
      return new HalfEdge(this);
   }

   @Override
   public final void copyFrom(Object o) {
      // A null argument leaves this unchanged. A non-HalfEdge argument throws ClassCastException at
      // the cast.
      HalfEdge others = (HalfEdge)o;
      if (others != null) {
         this.origin = others.origin;
         this.target = others.target;
         this.twin = others.twin;
         this.polygon = others.polygon;
      }

   }
}
