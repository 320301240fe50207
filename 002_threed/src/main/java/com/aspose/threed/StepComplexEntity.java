/*
 * Returned by StepEntityParser.createComplex when no value provider is set.
 */
package com.aspose.threed;

final class StepComplexEntity
{
    public StepComplexEntity(StepTypedValue... values)
    {
    }
}
