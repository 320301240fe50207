package com.aspose.threed;

/**
 * An exception that means the library does not support this format or feature.
 */
public class NotImplementedException extends RuntimeException
{
}
