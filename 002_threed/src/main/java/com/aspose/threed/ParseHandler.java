/*
 * Receives parse events (entity begin and end, flags, overall begin and end) and exposes enable
 * state, listener, cursor and depth.
 */
package com.aspose.threed;

/**
 * Represent a parse event handler
 */
interface ParseHandler {
    void beginEntity(int entity);
    void endEntity(int entity);
    void setFlag(int flag, boolean pos);
    void begin();
    void end();
    void setEnabled(boolean enabled);
    void setListener(MutableElementAccessor view);
    DataWriter getCursor();
    int getDepth();
}
