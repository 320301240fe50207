package com.aspose.threed;

/**
 * Declaration order fixes each constant's ordinal; reordering changes ordinal() results.
 */
enum ValueKind
{
    /// <summary>
    /// Value that has been set to a value different than the default.
    /// </summary>
    CHANGED_VALUE,

    ALL_VALUE,
    /// <summary>
    /// Default value.
    /// </summary>
    DEFAULT_VALUE
}
