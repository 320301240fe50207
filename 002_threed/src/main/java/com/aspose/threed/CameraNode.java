/*
 * Wraps a Camera entity whose focal length, near plane and ortho height start at 35, 0.1 and 10,
 * and maps Maya camera attribute names onto those settings.
 */
package com.aspose.threed;

final class CameraNode extends EntityNode
{
	
	public CameraNode()
	{
		super("camera");
		this.entity = new Camera();
		((Camera)this.entity).setFocalLength(35d);
		((Camera)this.entity).setNearPlane(0.1);
		((Camera)this.entity).setOrthoHeight(10.0);
	}
	
	/**
	 * Only the fl, ncp, o and ow paths change the camera; coi and every other path are accepted
	 * and ignored. Numeric values go through FileExtensions.toNumber, and ow sets the ortho
	 * height.
	 */
	@Override
	public final void setProperty(ObjectPath path, Object value)
	{
		Camera cam = (Camera)this.entity;
		
		if (path.matches("fl"))
		{
			cam.setFocalLength(FileExtensions.toNumber(value).doubleValue());
		}
		else if (path.matches("ncp"))
		{
			cam.setNearPlane(FileExtensions.toNumber(value).doubleValue());
		}
		else if (path.matches("coi"))
		{
			//Center of interest
		}
		else if (path.matches("o"))
		{
			//Orthographic projection
			if (FileExtensions.toBoolean(value))
			{
				// A true value for o selects orthographic, and any false value switches back to
				// perspective.
				cam.setProjectionType(ProjectionType.ORTHOGRAPHIC);
			}
			else
			{
				cam.setProjectionType(ProjectionType.PERSPECTIVE);
			}
		}
		else if (path.matches("ow"))
		{
			//Orthographic width
			cam.setOrthoHeight(FileExtensions.toNumber(value).doubleValue());
		}
	}
}
