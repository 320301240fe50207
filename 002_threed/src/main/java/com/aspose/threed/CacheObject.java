/*
 * Named scene object that CacheSerializer creates for each cache definition it reads.
 */
package com.aspose.threed;

class CacheObject extends A3DObject {

    public CacheObject(String name) {
        super(name);
        CacheFormat cacheFormat = CacheFormat.UNKNOWN_FILE_FORMAT;
    }

}
