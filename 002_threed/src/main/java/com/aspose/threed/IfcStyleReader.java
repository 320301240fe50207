/*
 * Turns IFC presentation-style entities into materials and binds them to scene nodes.
 * resolveEntity reads each entity's argument list. Colour entities become Vector3 values,
 * rendering and shading entities become Phong or Lambert materials, and a surface style passes on
 * its first material under the style's name. A style assignment yields its style array, and a
 * styled item attaches the first material found to a node. Names it does not recognise return
 * UNHANDLED, and resolveMaterial unwraps the nested arrays.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

final class IfcStyleReader extends IfcBaseParser
{
	@SuppressWarnings("unchecked")
    @Override
	public final Object resolveEntity(String name, int oid, boolean start) throws java.io.IOException, ParseException
	{
		// Only the first style is used; with zero styles nothing is bound, and null is returned in
		// every case.
		if ("IFCSTYLEDITEM".equals(name))
		{
			final int entityId = oid;
			List<Object> arguments = (List<Object>) (readList());
			Object item = arguments.get(0);
			Object[] styles = (Object[]) arguments.get(1); //List<IfcPresentationStyleSelect>
			if (styles.length > 1)
			{
				logger.warn(String.format("#%s IFCSTYLEDITEM contains more than one style, not supported by Aspose.3D", entityId));
			}
			if (styles.length > 0)
			{
				Node node = null;
				// An entity binds through its parent node, so a style on an entity that has no
				// parent node is dropped with a warning.
				if (item instanceof Node)
				{
					node = (Node) item;
				}
				else if (item instanceof Entity)
				{
					node = ((Entity) item).getParentNode();
					if (node == null)
					{
						logger.warn(String.format("#%s IFCSTYLEDITEM referenced an unattached entity, not supported by Aspose.3D", entityId));
					}
				}
				else
				{
					logger.warn(String.format("#%s Cannot bind style to item, unsupported item type.", entityId));
				}
				if (node != null)
				{
					Material material = resolveMaterial(styles);
					if (material == null)
					{
						logger.warn(String.format("#%s IFCSTYLEDITEM Unsupported presentation style in IFCSTYLEDITEM", entityId));
					}
					else
					{
						node.setMaterial(material);
					}
				}
			}
			return null;
		}
		else if ("IFCSURFACESTYLE".equals(name))
		{
			@SuppressWarnings("unchecked")
			ArrayList<Object> fields = readList();
			// Field 0 is the style name, which is given to the first material; field 2 holds the
			// style elements, and its first non-null entry must already be a Material for the cast
			// to succeed.
			String name1 = (String) (fields.get(0));
			Object[] styles = (Object[]) (fields.get(2)); //List<IfcSurfaceStyleElementSelect>
			if (styles.length > 1)
			{
				logger.warn("IFCSURFACESTYLE contains more than one styles, not supported by Aspose.3D");
			}
			if (styles.length > 0 && styles[0] != null)
			{
				((Material) (styles[0])).setName(name1);
				return styles[0];
			}
			return null;
		}
		else if ("IFCSURFACESTYLERENDERING".equals(name))
		{
			List<Object> styles = readList();
			PhongMaterial material = new PhongMaterial();
			
			if (styles.get(0) instanceof Vector3)
			{
				material.diffuse.copyFrom((Vector3) (styles.get(0)));
			}

			if (FileExtensions.isNumeric(styles.get(1)))
			{
				material.setTransparency(FileExtensions.asNumber(styles.get(1)).doubleValue());
			}
			// A Vector3 in argument 2 replaces the diffuse colour taken from argument 0.
			if (styles.get(2) instanceof Vector3)
			{
				material.diffuse.copyFrom((Vector3) (styles.get(2)));
			}
			else
				FileExtensions.isNumeric(styles.get(2));
			
			if (styles.get(5) instanceof Vector3)
			{
				material.reflectionColor.copyFrom((Vector3) (styles.get(5)));
			}
			else if (FileExtensions.isNumeric(styles.get(5)))
			{
				material.setReflectionFactor(FileExtensions.asNumber(styles.get(5)).doubleValue());
			}
			if (styles.get(6) instanceof Vector3)
			{
				material.setSpecularColor((Vector3) (styles.get(6)));
			}
			else if (FileExtensions.isNumeric(styles.get(6)))
			{
				material.setSpecularFactor(FileExtensions.asNumber(styles.get(6)).doubleValue());
			}
			// A numeric argument 7 overrides any specular factor set from argument 6.
			if (FileExtensions.isNumeric(styles.get(7)))
			{
				material.setSpecularFactor(FileExtensions.asNumber(styles.get(7)).doubleValue());
			}
			return material;
		}
		else if ("IFCSURFACESTYLESHADING".equals(name))
		{
			List<Object> styles = readList();
			LambertMaterial material = new LambertMaterial();
			if (styles.get(0) instanceof Vector3)
			{
				material.diffuse.copyFrom((Vector3) (styles.get(0)));
			}
			if (FileExtensions.isNumeric(styles.get(1)))
			{
				material.setTransparency(FileExtensions.asNumber(styles.get(1)).doubleValue());
			}
			return material;
		}
		else if ("IFCCOLOURRGB".equals(name))
		{
			List<Object> arguments = readList();
			// Argument 0 is skipped; arguments 1 to 3 give red, green and blue.
			final double red = FileExtensions.asNumber(arguments.get(1)).doubleValue();
			final double green = FileExtensions.asNumber(arguments.get(2)).doubleValue();
			final double blue = FileExtensions.asNumber(arguments.get(3)).doubleValue();
			return new Vector3(red, green, blue);
		}
		else if ("IFCPRESENTATIONSTYLEASSIGNMENT".equals(name))
		{
			List<Object> arguments = readList();
			return (Object[]) arguments.get(0);
		}
		return UNHANDLED;
	}

	/**
	 * Follows the first element down through nested arrays until it meets a Material. For example
	 * [[m]] gives m, while null, an empty array, or a first element of any other type gives null.
	 */
	private Material resolveMaterial(Object [] styles)
	{
		while (styles != null && styles.length != 0)
		{
			if (styles[0] instanceof Material)
			{
				return (Material) (styles[0]);
			}
			else if (styles[0] instanceof Object[])
			{
				styles = (Object[]) (styles[0]);
				continue;
			}
			return null;
		}
		return null;
	}
}
