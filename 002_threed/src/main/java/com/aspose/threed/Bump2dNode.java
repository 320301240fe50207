package com.aspose.threed;

final class Bump2dNode extends AttributeNode
{
	private Texture texture;
	
	/** 
 Get the texture related to this node
 
 @return the {@link Texture} object related to this node
	*/
	public final Texture getTexture()
	{
		return this.texture;
	}
	
	public Bump2dNode()
	{
		super("bump2d");
		this.texture = new Texture();
	}
	
	@Override
	public final void setLinkProperty(ObjectPath path, NodeConnection source)
	{
		// The file name is read from the source's "ftn" attribute at connection time. It must
		// already be set; a missing or non-string value gives null.
		if ("bv".equals(path.toString()))
		{
			AttributeNode attr = source.getNode() instanceof AttributeNode?(AttributeNode)source.getNode():null;
			if (attr != null)
			{
				Object fileName = attr.getAttribute("ftn");
				this.texture.setFileName(fileName instanceof String ? (String) fileName : null);
			}
		}
		// The connection is still stored as an ordinary attribute.
		super.setLinkProperty(path, source);
	}
}
