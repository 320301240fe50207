package com.aspose.threed;

/**
 * Handles constraints of a kind without their own handler, read through the default path.
 */
final class ConstraintHandler extends DefaultFormatHandler
{
    public ConstraintHandler()
    {
        super("Constraint", "");
    }
}
