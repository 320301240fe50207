package com.aspose.threed;

public class TrialException extends RuntimeException
{
	/** 	
	 * Gets whether or not to suppress <see cref="T:Aspose.ThreeD.TrialException" />.
	 
	 */
	private static boolean suppressTrialException = false;

	public static boolean getSuppressTrialException()
	{
		return TrialException.suppressTrialException;
	}

	/** 
	 * Sets whether or not to suppress <see cref="T:Aspose.ThreeD.TrialException" />.
	 
	 * @param value True or False.
	 */
	public static void setSuppressTrialException(boolean value)
	{
		// The notice prints only when the flag changes from false to true, so repeated enabling
		// logs once and disabling is silent.
		if (TrialException.suppressTrialException == false && value == true)
		{
			System.out.println("Aspose.3D: Suppress trial exception will not lift all unlicensed restrictions, please use a proper license.");
		}

		TrialException.suppressTrialException = value;
	}


	public TrialException(String msg)
	{
		super(msg);
	}
}
