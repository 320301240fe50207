/*
 * Adds quadrant classification and quarter-turn rotation to the quantized predictors and reports
 * order 3. Rotating any nonzero vector by quadrantOf's result always lands it in the region that
 * isNegativeQuadrant accepts, and quadrant-based predictors rely on this.
 */
package com.aspose.threed;

class RotationBase extends QuantizedBase
{
	@Override
	public final int getOrder()
	{
		return 3;
	}

	public RotationBase()
	{

	}

	public RotationBase(int modulus) {
		this.setQuantizedValue(modulus);
	}

	/**
	 * For example (3, -2) gives 1, and rotating by 1 yields (-2, -3) with x < 0 and y <= 0.
	 * Likewise (2, 1) gives 2 and becomes (-2, -1), and (0, 5) gives 3 and becomes (-5, 0).
	 */
	protected final int quadrantOf(Vector2i vector)
	{
		int x = vector.x;
		int y = vector.y;
		if (x == 0)
		{
			if (y == 0)
			{
				return 0;
			}
			if (y > 0)
			{
				return 3;
			}
			return 1;
		}
		if (x > 0)
		{
			if (y >= 0)
			{
				return 2;
			}
			return 1;
		}
		if (y > 0)
		{
			return 3;
		}
		return 0;
	}

	/**
	 * Quadrant numbers outside 0..3 leave the vector unchanged.
	 */
	protected static void rotate(Vector2i vector, int quadrant)
	{
		int x = vector.x;
		int y = vector.y;
		switch (quadrant)
		{
		case 0:
			return;
		case 1:
			vector.x = y;
			vector.y = -x;
			return;
		case 2:
			vector.x = -x;
			vector.y = -y;
			return;
		case 3:
			vector.x = -y;
			vector.y = x;
			return;
		}
	}

	/**
	 * True for the origin or for x < 0 with y <= 0; vectors there need no rotation.
	 */
	protected final boolean isNegativeQuadrant(Vector2i vector)
	{
		int x = vector.x;
		int y = vector.y;
		if (x == 0 && y == 0)
		{
			return true;
		}

		if (x < 0 && y <= 0)
		{
			return true;
		}
		return false;
	}
}
