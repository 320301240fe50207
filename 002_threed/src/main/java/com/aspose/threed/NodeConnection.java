package com.aspose.threed;

final class NodeConnection
{
	private SourceNode node;
	/** 
 Get the source node
 
 @return the source node
	*/
	public final SourceNode getNode()
	{
		return this.node;
	}
	
	private ObjectPath attr;
	
	
	/**
	 * Holds the source node and its attribute path; the destination receives it through
	 * setLinkProperty.
	 */
	public NodeConnection(SourceNode node, ObjectPath attr, SourceNode dest)
	{
		this.node = node;
		this.attr = attr;
	}
}
