/*
 * Converts IFC B-spline surface entities and toroidal surface entities into scene objects. Both
 * B-spline forms read the same argument layout into a NurbsSurface: degrees become orders, the
 * nested control-point grid is flattened row after row, and knot values and their multiplicities
 * are appended to the U and V lists in the order given. The rational form pairs each point with
 * its weight, and the plain form uses weight 1. Other names return UNHANDLED.
 */
package com.aspose.threed;

import java.util.List;

final class IfcSurfaceReader extends IfcBaseParser
{
    @Override
	public final Object resolveEntity(String name, int oid, boolean start) throws java.io.IOException, ParseException
	{
		if ("IFCRATIONALBSPLINESURFACEWITHKNOTS".equals(name))
		{
			List<Object> p = readList();
			Object uDegreeObj = p.get(0);
			Object vDegreeObj = p.get(1);
			Object[] controlPointsArr = (Object[]) (p.get(2));
			Object surfaceForm = p.get(3);
			Object uClosedObj = p.get(4);
			Object vClosedObj = p.get(5);
			Object selfIntersectObj = p.get(6);
			Object[] uMultiplicitiesObjs = (Object[]) (p.get(7));
			Object[] vMultiplicitiesObjs = (Object[]) (p.get(8));
			Object[] uKnotObjs = (Object[]) (p.get(9));
			Object[] vKnotObjs = (Object[]) (p.get(10));
			Object knotSpecObj = p.get(11);
			Object[] weightObjs = (Object[]) (p.get(12));
			NurbsSurface surface = new NurbsSurface();
			// Order is degree plus one, so degree 3 gives order 4.
			surface.getU().setOrder(FileExtensions.asNumber(uDegreeObj).intValue() + 1);
			surface.getV().setOrder(FileExtensions.asNumber(vDegreeObj).intValue() + 1);
			// Control points arrive as a list of rows, and each row is appended in turn. A 4 by 3
			// grid therefore yields 12 points, with point (u, v) at index u * 3 + v. Weights use
			// the same nested shape, and a weight row shorter than its point row throws on
			// indexing.
			for (int u = 0; u < controlPointsArr.length; u++)
			{
				Object[] vPoints = (Object[]) (controlPointsArr[u]);
				Object[] weights = (Object[]) (weightObjs[u]);
				for (int v = 0; v < vPoints.length; v++)
				{
					final double weight = FileExtensions.asNumber(weights[v]).doubleValue();
					Vector3 copy = Struct.byVal((Vector3) (vPoints[v]));
					surface.getControlPoints().add(new Vector4(copy, weight));
				}
			}
			// Knots and multiplicities go into separate lists, and entry i of one pairs with entry
			// i of the other. For example, knots (0, 1) with multiplicities (4, 4) describe the
			// sequence 0,0,0,0,1,1,1,1.
			for (int i1 = 0; i1 < uKnotObjs.length; i1++)
			{
				surface.getU().getKnotVectors().add(FileExtensions.asNumber(uKnotObjs[i1]).doubleValue());
			}
			for (int i2 = 0; i2 < vKnotObjs.length; i2++)
			{
				surface.getV().getKnotVectors().add(FileExtensions.asNumber(vKnotObjs[i2]).doubleValue());
			}
			for (int i3 = 0; i3 < uMultiplicitiesObjs.length; i3++)
			{
				surface.getU().getMultiplicity().add(FileExtensions.asNumber(uMultiplicitiesObjs[i3]).intValue());
			}
			for (int i4 = 0; i4 < vMultiplicitiesObjs.length; i4++)
			{
				surface.getV().getMultiplicity().add(FileExtensions.asNumber(vMultiplicitiesObjs[i4]).intValue());
			}
			return surface;
		}
		else if ("IFCBSPLINESURFACEWITHKNOTS".equals(name))
		{
			List<Object> p = readList();
			Object uDegreeObj = p.get(0);
			Object vDegreeObj = p.get(1);
			Object[] controlPointsArr = (Object[]) (p.get(2));
			Object surfaceForm = p.get(3);
			Object uClosedObj = p.get(4);
			Object vClosedObj = p.get(5);
			Object selfIntersectObj = p.get(6);
			Object[] uMultiplicitiesObjs = (Object[]) (p.get(7));
			Object[] vMultiplicitiesObjs = (Object[]) (p.get(8));
			Object[] uKnotObjs = (Object[]) (p.get(9));
			Object[] vKnotObjs = (Object[]) (p.get(10));
			Object knotSpecObj = p.get(11);
			NurbsSurface surface = new NurbsSurface();
			surface.getU().setOrder(FileExtensions.asNumber(uDegreeObj).intValue() + 1);
			surface.getV().setOrder(FileExtensions.asNumber(vDegreeObj).intValue() + 1);
			for (int u = 0; u < controlPointsArr.length; u++)
			{
				Object[] vPoints = (Object[]) (controlPointsArr[u]);
				for (int v = 0; v < vPoints.length; v++)
				{
					Vector3 copy = Struct.byVal((Vector3) (vPoints[v]));
					// Without weights, every point gets weight 1.0.
					surface.getControlPoints().add(new Vector4(copy, 1.0));
				}
			}
			for (int i1 = 0; i1 < uKnotObjs.length; i1++)
			{
				surface.getU().getKnotVectors().add(FileExtensions.asNumber(uKnotObjs[i1]).doubleValue());
			}
			for (int i2 = 0; i2 < vKnotObjs.length; i2++)
			{
				surface.getV().getKnotVectors().add(FileExtensions.asNumber(vKnotObjs[i2]).doubleValue());
			}
			for (int i3 = 0; i3 < uMultiplicitiesObjs.length; i3++)
			{
				surface.getU().getMultiplicity().add(FileExtensions.asNumber(uMultiplicitiesObjs[i3]).intValue());
			}
			for (int i4 = 0; i4 < vMultiplicitiesObjs.length; i4++)
			{
				surface.getV().getMultiplicity().add(FileExtensions.asNumber(vMultiplicitiesObjs[i4]).intValue());
			}
			return surface;
		}
		else if ("IFCTOROIDALSURFACE".equals(name))
		{
			@SuppressWarnings("unchecked")
			List<Object> fields = (List<Object>) (readList());
			// Field 0 is the placement, field 1 goes to the torus radius and field 2 goes to its
			// tube.
			AxisPlacement position = (AxisPlacement) (fields.get(0));
			final double radius = FileExtensions.asNumber(fields.get(1)).doubleValue();
			final double hole = FileExtensions.asNumber(fields.get(2)).doubleValue();
			Torus torus = new Torus();
			torus.setTube(hole);
			torus.setRadius(radius);
			// With a placement, the torus is wrapped in a new Node that carries the placement
			// matrix; without one, the bare Torus is returned, so callers can receive either type.
			if (position != null)
			{
				Node node = new Node();
				node.setEntity(torus);
				node.getTransform().setTransformMatrix(position.toMatrix());
				return node;
			}
			return torus;
		}
		return UNHANDLED;
	}
}
