/*
 * Mutable record describing a run of faces: count, start, hidden flag, width, height, total and a
 * short kind, each with a plain getter and setter.
 */
package com.aspose.threed;

class FaceRecord {
   private int count;
   private int start;
   private boolean hidden;
   private int width;
   private int height;
   private int total;
   private short kind;

   public final int getCount() {
      return this.count;
   }

   public final void setCount(int value) {
      this.count = value;
   }

   public final int getStart() {
      return this.start;
   }

   public final void setStart(int value) {
      this.start = value;
   }

   public final boolean isHidden() {
      return this.hidden;
   }

   public final void setHidden(boolean value) {
      this.hidden = value;
   }

   public final int getWidth() {
      return this.width;
   }

   public final void setWidth(int value) {
      this.width = value;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void setHeight(int value) {
      this.height = value;
   }

   public final int getTotal() {
      return this.total;
   }

   public final void setTotal(int value) {
      this.total = value;
   }

   public final short getKind() {
      return this.kind;
   }

   public final void setKind(short value) {
      this.kind = value;
   }

   @Override
   public String toString() {
      // Explicit argument indexes put kind first and then total, start and count. For example,
      // kind 3, total 10, start 4 and count 6 print as "#3 10 : 4[6]". Width, height and hidden
      // are not shown.
      return String.format("#%4$d %1$d : %2$d[%3$d]", this.total, this.start, this.count, this.kind);
   }
}
