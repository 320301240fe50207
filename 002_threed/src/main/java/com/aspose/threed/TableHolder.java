/*
 * Exposes a corner table, takes corners through visit, which may throw DataFormatException, and
 * offers commit.
 */
package com.aspose.threed;

interface TableHolder<TCornerTable extends CornerTableBase>
{
    TCornerTable getTable();

    void visit(int corner) throws DataFormatException;

    void commit();
}
