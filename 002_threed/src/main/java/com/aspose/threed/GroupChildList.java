/*
 * Child list of a Group that keeps each child's _parent link in step with membership. Adding a
 * child sets its parent to the owning group, while removing or replacing a child clears the parent
 * of the item that leaves.
 */
package com.aspose.threed;

class GroupChildList extends ObservableList {
   private Group owner;

   public GroupChildList(Group parent) {
      this.owner = parent;
   }

   @Override
   protected final void notifyRemoveAll() {
      // Reads the current items, so this must run while the children are still in the list.
      for(int i = 0; i < this.size(); ++i) {
         ((Group)this.items.get(i))._parent = null;
      }

   }

   @Override
   protected final void notifyRemove(int index, Object item) {
      Group g = (Group)item;
      super.notifyRemove(index, g);
      g._parent = null;
   }

   @Override
   protected final void notifyAdd(int index, Object item) {
      Group g = (Group)item;
      if (g != null) {
         // A group may have only one parent, so adding an already parented group throws
         // IllegalArgumentException, as does adding null.
         if (g.getParent() != null) {
            throw new IllegalArgumentException("The group already has a parent");
         } else {
            g._parent = this.owner;
         }
      } else {
         throw new IllegalArgumentException("Argument item cannot be null");
      }
   }

   @Override
   protected final void notifyUpdate(int index, Object item) {
      Group g = (Group)item;
      if (g != null) {
         ((Group)this.items.get(index))._parent = null;
         g._parent = this.owner;
      } else {
         throw new IllegalArgumentException("Argument item cannot be null");
      }
   }
}
