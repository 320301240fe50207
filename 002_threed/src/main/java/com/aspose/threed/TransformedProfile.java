/*
 * Wraps a base profile and returns its entries with a fixed transform applied.
 */
package com.aspose.threed;

// 根据变换矩阵来修改Entity顶点
final class TransformedProfile extends Profile
{

	private Profile baseProfile;
	private Matrix3 transform = new Matrix3();

	public TransformedProfile(Profile baseProfile, Matrix3 transform)
	{
		if (baseProfile == null)
		{
			throw new IllegalArgumentException("Argument cannot be null");
		}
		this.baseProfile = baseProfile;
		// The values are copied into the field's own Matrix3, and the caller's reference is not
		// kept.
		this.transform.copyFrom(transform);
	}

	@Override
	final ProfileData[] getEntries()
	{
		ProfileData[] data = this.baseProfile.getEntries();
		Matrix4 mat = this.transform.toMatrix4();
		for (int i = 0; i < data.length; i++)
		{
			ProfileData entry = data[i];
			// Points and any point buckets are transformed in place on the array the base profile
			// returned.
			entry.points.transform(mat);
			if (entry.pointBuckets != null)
			{
				for (int j = 0; j < entry.pointBuckets.length; j++)
				{
					entry.pointBuckets[j].transform(mat);
				}
			}
		}
		return data;
	}
}
