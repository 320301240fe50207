package com.aspose.threed;

/**
 * Each instance gets its own vectors, never shared ones. Opacity defaults to 1.
 */
final class U3dMaterialResource
{
	String name;
	Vector3 ambient = new Vector3();
	Vector3 diffuse = new Vector3();
	Vector3 specular = new Vector3();
	Vector3 emissive = new Vector3();
	float reflectivity;
	int attributes;
	float opacity = 1.0f;
}
