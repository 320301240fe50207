package com.aspose.threed;

abstract class CornerTableBase
{

    public abstract int getVertexCount();

    public abstract int getFaceCount();

    /**
     * Corners 3t, 3t + 1 and 3t + 2 form one triangle; next cycles within it, e.g. 5 → 3.
     */
    public static int nextCorner(int corner)
    {
        if (corner < 0) return corner;   //If c is negative vertex, return the same
        corner++;
        return (corner % 3 == 0) ? corner - 3 : corner;
    }

    /**
     * Inverse of nextCorner within the triangle, e.g. 3 → 5 and 4 → 3.
     */
    public static int previousCorner(int corner)
    {
        if (corner < 0) return corner;   //If c is negative vertex, return the same
        return (corner % 3 == 0) ? corner + 2 : corner - 1;
    }


    public abstract int getVertex(int corner);



    public abstract boolean isBoundary(int corner);




    public abstract int getOppositeCorner(int corner);


    public abstract int getCornerVertex(int corner);


    public abstract int getNextEdge(int corner);


    public abstract int getPreviousEdge(int corner);


    public abstract int getAdjacentCorner(int corner);



    /**
     * return the swing corner
     */
    public abstract int getSwingCorner(int corner);


}
