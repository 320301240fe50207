/*
 * Walks a sequence of corner indices in a CornerTableBase, one step per advance call, with
 * getCurrent giving the present corner and -1 meaning finished. The walk has two phases: it first
 * follows getCornerVertex from the start corner until it comes back to start or hits -1. In the
 * latter case it restarts from getAdjacentCorner(start) and follows getAdjacentCorner until -1.
 * The cursor is a mutable struct, compared and hashed on all four fields and duplicated through
 * clone or copyFrom.
 */
package com.aspose.threed;

import java.io.Serializable;

/**
 * Cursor to iterate the adjacent vertices of a given vertex-index in {@link CornerTableBase}. The instance of the
 * cursor is mutable.
 */
final class IndexCursor implements Struct, Serializable
{
    private CornerTableBase source;
    private int start;
    private int current;
    /**
     * True during the first phase; advance clears it when it switches over to getAdjacentCorner.
     */
    private boolean started;
    static final long serialVersionUID = 1675644852L;


    /**
     * Starts at the table's swing corner for vertex, so getCurrent returns that corner before the
     * first advance.
     */
    public static IndexCursor fromIndex(CornerTableBase table, int vertex)
    {
        IndexCursor goal = new IndexCursor();
        goal.source = table;
        goal.start = table.getSwingCorner(vertex);
        goal.current = goal.start;
        goal.started = true;
        return goal;
    }

    public static IndexCursor fromStart(CornerTableBase source, int cornerStart)
    {
        IndexCursor goal = new IndexCursor();
        goal.source = source;
        goal.start = cornerStart;
        goal.current = goal.start;
        goal.started = true;
        return goal;
    }

    public final int getCurrent()
    {
        return this.current;
    }

    public final boolean isEnd()
    {
        return this.current == -1;
    }

    /**
     * Advance to the next corner
     */
    public final void advance()
    {
        if (this.started)
        {
            this.current = this.source.getCornerVertex(this.current);

            // A -1 here means the first phase stopped before looping, so the walk turns to the
            // corner adjacent to start; returning to start instead ends the walk without visiting
            // start twice.
            if (this.current == -1)
            {
                this.current = this.source.getAdjacentCorner(this.start);
                this.started = false;
            }
            else if (this.current == this.start)
                this.current = -1;
        }
        else
        {
            this.current = this.source.getAdjacentCorner(this.current);
        }
    }

    public IndexCursor()
    {
    }

    /**
     * 参数覆写
     */
    private IndexCursor(IndexCursor source) {
        this.source = source.source;
        this.start = source.start;
        this.current = source.current;
        this.started = source.started;
    }

    /**
     * Hashes the same four fields that equals compares, so equal cursors hash alike.
     */
    @Override
    public final int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.source);
        builder.append(this.start);
        builder.append(this.current);
        builder.append(this.started);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object other)
    {
        if (!(other instanceof IndexCursor)) return false;
        IndexCursor that = (IndexCursor) other;
        if (!PathUtils.equal(this.source, that.source)) return false;
        if (this.start != that.start) return false;
        if (this.current != that.current) return false;
        if (this.started != that.started) return false;
        return true;
    }

    /**
     * Duplicates the IndexCursor
     */
    @Override
    public final Object clone()
    {
        return new IndexCursor(this);
    }

    /**
     * Copy all fields from the source object to the current struct instance.
     */
    @Override
    public final void copyFrom(Object s)
    {
        // A null argument leaves this cursor unchanged; an object of another type fails the cast.
        IndexCursor other = (IndexCursor) s;
        if (other != null) {
            this.source = other.source;
            this.start = other.start;
            this.current = other.current;
            this.started = other.started;
        }
    }
}
