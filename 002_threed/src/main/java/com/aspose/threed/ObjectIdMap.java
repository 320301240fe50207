/*
 * File entry holding a map from integer ids to file entries, created empty by the constructor.
 */
package com.aspose.threed;

import java.util.HashMap;

final class ObjectIdMap extends FileEntry {
   public HashMap<Integer, FileEntry> map;

   public ObjectIdMap() {
      try {
         this.map = new HashMap();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }
}
