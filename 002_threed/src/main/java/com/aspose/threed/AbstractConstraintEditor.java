/*
 * Maps a constraint's source nodes to and from scene connections. Export turns each weights key
 * into a "Source" connection. Import routes "Constrained Object" and "Source" references back onto
 * the constraint and passes other references to the base type.
 */
package com.aspose.threed;

import java.util.Map;

abstract class AbstractConstraintEditor<T extends Constraint> extends ConstraintType<T>
{
	public AbstractConstraintEditor(Class<T> objectType, String identifier)
	{
		super(objectType, identifier);
	}

	@Override
	protected final void writeProperties(ExportContext context, T target)
	{
		for (Map.Entry constraintMap : target.weights.entrySet())
		{
			context.addConnection(PairKind.OP, (A3DObject)constraintMap.getKey(), null, target, "Source");
		}
		super.writeProperties(context, target);
	}

	@Override
	protected final void readReference(FbxSceneReader context, A3DObject refer, String prop, T target, String expectProp)
	{
		if ("Constrained Object".equals(expectProp))
		{
			target.setConstrainedObject(refer);
		}
		else if (refer instanceof Node && "Source".equals(expectProp))
		{
			// Each source read here gets a fixed weight of 100.0.
			target.addWeight((Node)refer, 100.0);
		}
		else
		{
			super.readReference(context, refer, prop, target, expectProp);
		}
	}

}
