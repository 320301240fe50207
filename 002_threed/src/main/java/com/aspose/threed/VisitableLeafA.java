package com.aspose.threed;

import java.io.IOException;

final class VisitableLeafA extends SkinnedElement
{
	@Override
	/** 
	 Allows the specified visitor to visit this element.
	 
	 @param visitor The visitor to accept.
	*/
	public final void read(Visitor visitor, VisitContext visitContext) throws IOException
	{
		// Passes this so the visitor overload for this exact class runs.
		visitor.visit(this, visitContext);
	}
}
