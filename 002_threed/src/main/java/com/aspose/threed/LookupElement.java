package com.aspose.threed;

import java.io.IOException;

final class LookupElement extends GeometryElement
{

	@Override
	public final void accept(Visitor visitor, VisitContext context) throws IOException
	{
		visitor.visit(this, context);
	}
}
