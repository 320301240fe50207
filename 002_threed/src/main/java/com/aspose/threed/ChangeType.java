/*
 * Names four kinds of collection change: add, remove, clear and update.
 */
package com.aspose.threed;

enum ChangeType
{
    ADD,
    REMOVE,
    CLEAR,
    UPDATE
}
