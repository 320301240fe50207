/*
 * Tree node holding an int rank, a HuffmanCode created on construction, two child links and an int
 * key for RankHeap.
 */
package com.aspose.threed;

final class RankedSearchNode
{

    public int rank;
    public HuffmanCode index;

    public RankedSearchNode left;
    public RankedSearchNode right;
    // Heap priority
    public int key;

    public RankedSearchNode() {
        this.index = new HuffmanCode();
    }
}
