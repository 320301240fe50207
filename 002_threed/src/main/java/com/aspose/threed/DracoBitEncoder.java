package com.aspose.threed;

interface DracoBitEncoder
{

    void reset();


    void setVisible(boolean state);


    void moveTo(int x, int y);


    void appendSegment(DataWriter p1);
}
