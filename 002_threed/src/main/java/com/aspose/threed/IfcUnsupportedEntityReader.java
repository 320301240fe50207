/*
 * Recognises three IFC entity names only to log a debug message naming each one. Every name,
 * recognised or not, returns UNHANDLED, so this reader never produces an object and never reads
 * arguments.
 */
package com.aspose.threed;

final class IfcUnsupportedEntityReader extends StepEntityParser
{
	@Override
	public final Object resolveEntity(String name, int oid, boolean start)
	{
		if ("IFCARBITRARYPROFILEDEFWITHVOIDS".equals(name))
		{
			logger.debug("TODO: Ifc entity {0} is not implemented yet", "IFCARBITRARYPROFILEDEFWITHVOIDS");
			return UNHANDLED; //TODO: IFCARBITRARYPROFILEDEFWITHVOIDS
		}
		else if ("IFCPOLYGONALBOUNDEDHALFSPACE".equals(name))
		{
			logger.debug("TODO: Ifc entity {0} is not implemented yet", "IFCPOLYGONALBOUNDEDHALFSPACE");
			return UNHANDLED; //TODO: IFCPOLYGONALBOUNDEDHALFSPACE
		}
		else if ("IFCANNOTATION".equals(name))
		{
			logger.debug("TODO: Ifc entity {0} is not implemented yet", "IFCANNOTATION");
			return UNHANDLED; //TODO: IFCANNOTATION
		}
		return UNHANDLED;
	}
}
