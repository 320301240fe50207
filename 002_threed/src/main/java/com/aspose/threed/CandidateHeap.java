/*
 * Binary min-heap of SearchNode ordered by key. It is stored in an ArrayList using 1-based
 * positions, so position i lives at list index i - 1, its parent is at i / 2 and its children are
 * at 2i and 2i + 1. push sifts the new node up, and pop moves the last node down from the root.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class CandidateHeap
{

    private ArrayList<SearchNode> nodes;

    public final int size()
    {
        return nodes.size();
    }

    public final void push(SearchNode item)
    {
        nodes.add(item);
        int i = nodes.size();
        while (i != 1)
        {
            // Stops once the parent's key is not larger, so an item equal to its parent stays
            // below it.
            if (nodes.get(i / 2 - 1).key <= item.key)
            {
                break;
            }
            nodes.set(i - 1, nodes.get(i / 2 - 1));
            i /= 2;
        }
        nodes.set(i - 1, item);
    }

    public final SearchNode pop()
    {
        if (nodes.isEmpty()) return null;
        SearchNode hi = nodes.get(0);
        if (nodes.isEmpty()) return hi;
        {
            int n = this.nodes.size();
            SearchNode tmp = this.nodes.get(n - 1);
            int i = 1;
            int j = 2;
            n--;
            // n is now the size after removal, so the last slot, where tmp came from, is never
            // used as a child.
            while (j <= n)
            {
                if (j < n && this.nodes.get(j - 1).key > this.nodes.get(j).key)
                {
                    j++;
                }
                // On equal keys the child moves up and tmp keeps sinking.
                if (tmp.key < this.nodes.get(j - 1).key)
                {
                    break;
                }
                this.nodes.set(i - 1, this.nodes.get(j - 1));
                i = j;
                j *= 2;
            }
            this.nodes.set(i - 1, tmp);
            this.nodes.remove(this.nodes.size() - 1);
        }
        return hi;
    }

    public CandidateHeap() {

        try {
            this.nodes = new ArrayList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
