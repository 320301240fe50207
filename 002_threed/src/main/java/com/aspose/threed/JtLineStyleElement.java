/*
 * Line style attribute element that keeps applyTo's default and only passes itself to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

final class JtLineStyleElement extends JtAttributeElement
{

	@Override
	public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException
	{
		visitor.visit(this, context);
	}
}
