package com.aspose.threed;

/**
 * Represent a state node of parser
 */
interface ParserState {
    boolean isSet(int flag);
    void setHandler(ElementAccessor handler);
    void enter(int readerFlags);
    void leave(int readerFlags);
    /**
     * Unlike the other members, this can fail with DataFormatException on bad data.
     */
    DataReader current() throws DataFormatException;
    void advance();
    int position();
    void setRange(int current, int next);
    void skipTo(int next);
    boolean isEmpty();
}
