package com.aspose.threed;

/**
 * How an animated connection follows its source, ordered from no coupling to permanent binding.
 */
enum SyncMode {
    /// <summary>
    /// Ignore the connected source even it has keyframes;
    /// </summary>
    NEVER_SYNC,

    /// <summary>
    /// Compare the keyframes between this connection and source connection
    /// </summary>
    SYNC_ON_KEY,

    /// <summary>
    /// Bind the animation to the source connection; Update it until disconnect from the source
    /// </summary>
    ALWAYS_SYNC
}
