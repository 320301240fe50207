package com.aspose.threed;

/**
 * Represents the formats of cache file
 */
enum CacheFormat{
    /**
     * Represents a cache file which format is unknown.
     */
    UNKNOWN_FILE_FORMAT,

    /**
     * Represents a 3dsMax or Maya point chache file v2.
     */
    MAX_POINT_CACHEV2,

    /**
     * Represents a Maya cache file.
     */
    MAYA_CACHE,

    /**
     * Represents a Alembic cache file.
     */
    ALEMBIC,
}
