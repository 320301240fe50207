package com.aspose.threed;

/** 
 The options to load an X file.
 
*/
public class XLoadOptions extends LoadOptions
{
	/** 
 Defines whether to flip the coordinate system.
 
*/
	private boolean flipCoordinateSystem;

	/**
	 @return The flag indicates whether to flip the coordinate system
	 */
	public boolean getFlipCoordinateSystem()
	{
		return this.flipCoordinateSystem;
	}

	/**
	Sets the flag to use to flip the coordinate system
	 @param value The flag to use
	 */
	public void setFlipCoordinateSystem(boolean value)
	{
		this.flipCoordinateSystem = value;
	}

	/** 
 Construct a XLoadOptions by specified the X file content type.
 
 @param contentType The X file content type.
*/
	public XLoadOptions(FileContentType contentType)
	{
		super(contentType == FileContentType.ASCII ? FileFormat.X_TEXT : FileFormat.X_BINARY);
		this.setFlipCoordinateSystem(true);
	}

	/** 
 Construct a XLoadOptions.
 
*/
	XLoadOptions()
	{
		super(FileFormat.X_BINARY);
	}
}
