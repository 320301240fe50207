/*
 * Creates a white Light whose kind is chosen from the Maya light node type, then maps Maya light
 * attributes onto it. Every property is also passed to EntityNode.
 */
package com.aspose.threed;

final class MayaLightNode extends EntityNode
{
	
	public MayaLightNode(String type)
	{
		super(type);
		Light light = new Light();
		light.setColor(Vector3.getOne());
		// A type other than these four keeps the Light's default type.
		switch (this.getType())
		{
			case "pointLight":
				light.setLightType(LightType.POINT);
				break;
			case "areaLight":
				light.setLightType(LightType.AREA);
				break;
			case "spotLight":
				light.setLightType(LightType.SPOT);

				//Default hotspot value
				light.setHotSpot(0d);
				// A spot light starts with a hotspot of 0 and a falloff of 40.
				light.setFalloff(40.0d);
				break;
			case "directionalLight":
				light.setLightType(LightType.DIRECTIONAL);
				break;
		}
		this.entity = light;
	}
	
	/**
	 * Dispatches on the first path segment only: ca sets falloff, dro sets hotspot, and in is
	 * scaled by 100, so 1.5 becomes 150. rad and cl values must already be Vector3, or the cast
	 * throws.
	 */
	@Override
	public final void setProperty(ObjectPath path, Object value)throws ImportException 
	{
		String name = (String)path.getSegment(0);
		Light light = (Light)this.entity;
		if ("ca".equals(name))
		{
			light.setFalloff(FileExtensions.toNumber(value).doubleValue());
		}
		else if ("dro".equals(name))
		{
			light.setHotSpot(FileExtensions.toNumber(value).doubleValue());
		}
		//Direction written as a Vector3
		else if ("rad".equals(name))
		{
			light.setDirection((Vector3)value);
		}
		else if ("in".equals(name))
		{
			//Intensity
			light.setIntensity(FileExtensions.toNumber(value).doubleValue() * 100);
		}
		else if ("cl".equals(name))
		{
			light.setColor((Vector3)value);
		}
		super.setProperty(path, value);
	}
}
