package com.aspose.threed;

final class UnitEntry
{

    public UnitEntry(String name, double value, String si) {
        this.name = name;
        // Acts as a multiplier: a raw value times this gives the physical value.
        this.value = value;
    }

    /**
     Unit name. Length and Angle unit is supported.
    */
    public String name;

     /**
     Conversion value between the unit and the real physical unit
    */
    public double value;
}
