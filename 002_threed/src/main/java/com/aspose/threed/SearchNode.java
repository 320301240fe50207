/*
 * Tree node holding a double distance, a HuffmanCode, two child links and an int key for
 * CandidateHeap.
 */
package com.aspose.threed;

final class SearchNode
{
    public double distance;
    public HuffmanCode index;

    public SearchNode left;
    public SearchNode right;
    // Heap priority
    public int key;

    public SearchNode() {
        this.index = new HuffmanCode();
    }
}
