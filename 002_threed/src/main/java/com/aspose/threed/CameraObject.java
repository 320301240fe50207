package com.aspose.threed;

/**
 * The default projectionType of 2 is mapped to orthographic by U3dNodeTreeBuilder. Up is +Y and the
 * near plane is 1.
 */
final class CameraObject extends SceneObject
{
	String resourceName;
	double nearPlane = 1.0f;
	double farPlane = 1.84E19;
	int projectionType = 2;
	double fieldOfView = 0.0f;
	double orthoSize = 200.0f;
	FVector3 position = new FVector3(0.0f, 0.0f, 0.0f);
	FVector3 up = new FVector3(0.0f, 1.0f, 0.0f);
	float width = 500.0f;
	float height = 500.0f;
	float zoomX;
	float zoomY;
}
