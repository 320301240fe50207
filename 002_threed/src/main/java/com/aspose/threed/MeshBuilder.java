/*
 * Collects the index data of a mesh as it is read. addFace always appends a vertex/normal/uv
 * triple to indices, and once a node is set it also appends a second triple to extraIndices;
 * missing normal or uv indices there fall back to the vertex index. channels has eight slots, each
 * created on first write and grown to fit the index written. The constructor creates the point
 * collector and curve pool up front and rethrows any failure unchecked.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class MeshBuilder
{
	private PointCollector resources;
	private CurveData pool;
	private ArrayList<VertexNormalUvIndices> indices;
	/**
	 * Only created once addFace runs with a node set, so it stays null for builders without one.
	 */
	private ArrayList<VertexNormalUvIndices> extraIndices;
	private ThreeMfResource node;
	/**
	 * Fixed at eight slots; hasChannel and setChannelValue need a channel number from 0 to 7.
	 */
	public IndexList[] channels;
	/** The resources of the part the mesh was read from; its ids refer to them. */
	java.util.HashMap<Integer, ThreeMfResource> partResources;

	public final PointCollector getResources()
	{
		return this.resources;
	}

	public final CurveData getPool()
	{
		return this.pool;
	}

	public final ArrayList<VertexNormalUvIndices> getIndices()
	{
		return this.indices;
	}

	public final ThreeMfResource getNode()
	{
		return this.node;
	}

	public final void setNode(ThreeMfResource value)
	{
		this.node = value;
	}

        public MeshBuilder()
        {
                try
                {
                        this.resources = PointCollector.ofOnes();
                        this.pool = CurveData.ofVector2(10);
                        this.channels = new IndexList[8];
                }
                catch (Exception e)
                {
                        throw new RuntimeException(e);
                }
                this.indices = new ArrayList<VertexNormalUvIndices>();
        }

        public final void addFace(int vertexIndex, int normalIndex, int uvwIndex, int extraVertexIndex, int extraNormalIndex, int extraUvwIndex)
        {
                this.indices.add(new VertexNormalUvIndices(vertexIndex, normalIndex, uvwIndex));
                if (this.node != null)
                {
                        if (this.extraIndices == null)
                        {
                                this.extraIndices = new ArrayList<VertexNormalUvIndices>();
                        }
                        // -1 marks a missing index, e.g. extra vertex 5 with normal -1 stores
                        // normal 5.
                        if (extraNormalIndex == -1)
                        {
                                extraNormalIndex = extraVertexIndex;
                        }
                        if (extraUvwIndex == -1)
                        {
                                extraUvwIndex = extraVertexIndex;
                        }
                        this.extraIndices.add(new VertexNormalUvIndices(extraVertexIndex, extraNormalIndex, extraUvwIndex));
                }
        }

        public final boolean hasChannel(int idx)
        {
                return this.channels[idx] != null;
        }

        public final void setChannelValue(int index, int channel, int value)
        {
                if (this.channels[channel] == null)
                {
                        this.channels[channel] = new IndexList();
                }
                IndexList ints;
                // Writing past the end first grows the list to index + 1 entries with padding
                // value 0, e.g. index 3 on an empty list.
                if ((ints = this.channels[channel]).size() <= index)
                {
                        ints.setLengthWith(index + 1, 0);
                }
                ints.set(index, value);
        }
}
