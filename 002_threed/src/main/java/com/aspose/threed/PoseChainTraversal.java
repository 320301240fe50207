/*
 * Walks the triangles of a corner table outward from one corner and reports each vertex once
 * through source.visitVertex. commit must run before visit, because it allocates the per-vertex
 * counts that visit and nextLevel use. visit marks the seed triangle's three vertices, then
 * repeatedly pops a corner from the lowest non-empty of three stacks and walks across neighbouring
 * and opposite faces, pushing the corners it defers. nextLevel ranks a corner: VERTEX_NEXT if its
 * vertex is already visited, OPPOSITE the first time an unvisited vertex is seen, and VERTEX_PREV
 * after that.
 */
package com.aspose.threed;

import java.util.Stack;

final class PoseChainTraversal  extends TraversalBase<CornerTable>
{
	private static final int VERTEX_NEXT = 0;
	private static final int VERTEX_PREV = 1;
	private static final int OPPOSITE = 2;
	private static final int NUM_TYPES = 3;

	/**
	 * The stacks are indexed by level; a lower index is popped first.
	 */
	private Stack<Integer>[] levelStacks = new Stack[NUM_TYPES];
	private int currentLevel;
	private int[] levelCounts;

	private CornerTable graph;
	private GraphSource<CornerTable> source;

	public PoseChainTraversal(GraphSource<CornerTable> source)
	{
		this.graph = source.getTable();
		this.source = source;
		init(graph, source);
		for (int i = 0; i < NUM_TYPES; i++)
		{
			levelStacks[i] = new Stack();
		}
	}

	@Override
	public final void commit()
	{
		this.levelCounts = new int[graph.getVertexCount()];
	}

	/**
	 * Lowering currentLevel makes the next scan start at the level of the corner just pushed.
	 */
	private void pushLevel(int cornerId, int level)
	{
		levelStacks[level].push(cornerId);
		if (level < currentLevel)
		{
			currentLevel = level;
		}

	}

	@Override
	public final void visit(int cornerId)
	{
		if (levelCounts.length == 0)
		{
			return;
		}
		int oppositeFaceCornerIndex = cornerId;
		levelStacks[VERTEX_NEXT].push(oppositeFaceCornerIndex);
		currentLevel = VERTEX_NEXT;
		int v = this.graph.getVertex(CornerTable.next(oppositeFaceCornerIndex));
		int v_next = this.graph.getVertex(CornerTable.previous(oppositeFaceCornerIndex));
		if (!isVertexVisited(v))
		{
			markVertexVisited(v);
			source.visitVertex(v, CornerTable.next(oppositeFaceCornerIndex));
		}
		if (!isVertexVisited(v_next))
		{
			markVertexVisited(v_next);
			source.visitVertex(v_next, CornerTable.previous(oppositeFaceCornerIndex));
		}
		v = this.graph.getVertex(oppositeFaceCornerIndex);
		if (!isVertexVisited(v))
		{
			markVertexVisited(v);
			source.visitVertex(v, oppositeFaceCornerIndex);
		}
		while (true)
		{
			int curCornerIndex = -1;
			// The scan begins at currentLevel because pushLevel lowers it whenever a lower level
			// receives an entry. The first corner found therefore comes from the lowest non-empty
			// stack.
			for (int i = currentLevel; i < NUM_TYPES; i++)
			{
				if (!levelStacks[i].isEmpty())
				{
					int tempCornerIndex = levelStacks[i].peek();
					levelStacks[i].pop();
					currentLevel = i;
					curCornerIndex = tempCornerIndex;
					break;
				}
			}
			if (curCornerIndex == -1)
			{
				// finish
				break;
			}
			else
			{
				// Each face owns three consecutive corners, so dividing a corner id by 3 gives its
				// face.
				if (isFaceVisited(curCornerIndex / 3))
				{
					continue;
				}
			}
			while (true)
			{
				markFaceVisited(curCornerIndex / 3);
				v = this.graph.getVertex(curCornerIndex);
				if (!isVertexVisited(v))
				{
					markVertexVisited(v);
					source.visitVertex(v, curCornerIndex);
				}
				int opposite = this.graph.getOppositeCorner(curCornerIndex);
				int next = this.graph.getNeighborCorner(curCornerIndex);
				int oppositeFaceIndex = opposite == -1 ? -1 : opposite / 3;
				int nextFaceIndex = next == -1 ? -1 : next / 3;
				boolean oppositeTraversed = isFaceVisited(oppositeFaceIndex);
				boolean nextTraversed = isFaceVisited(nextFaceIndex);
				// The walk moves straight on to the next corner's face when the opposite face is
				// already done and that corner ranks no worse than the current level. Otherwise
				// the next corner is pushed for later.
				if (!nextTraversed)
				{
					int level = nextLevel(next);
					if (oppositeTraversed && level <= currentLevel)
					{
						// continue traverse next
						curCornerIndex = next;
						continue;
					}
					pushLevel(next, level);
				}
				if (oppositeTraversed)
				{
					break;
				}
				int newLevel = nextLevel(opposite);
				// The opposite corner is followed directly unless it ranks worse than the current
				// level, in which case it is pushed and this walk ends.
				if (newLevel > currentLevel)
				{
					pushLevel(opposite, newLevel);
					break;
				}
				curCornerIndex = opposite;
			}
		}
	}

	private int nextLevel(int cornerIndex)
	{
		int v = this.graph.getVertex(cornerIndex);
		if (!isVertexVisited(v))
		{
			levelCounts[v]++;
			// Example: the first time an unvisited vertex is seen its count becomes 1, giving
			// OPPOSITE; a second sighting raises it to 2, giving VERTEX_PREV.
			int newLevel = levelCounts[v] <= 1 ? OPPOSITE : VERTEX_PREV;
			return newLevel;
		}
		return VERTEX_NEXT;
	}
}
