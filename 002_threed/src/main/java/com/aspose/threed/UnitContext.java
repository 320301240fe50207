package com.aspose.threed;

final class UnitContext
{

    /**
     Unit entry used for length values.
    */
    private UnitEntry lengthUnit      ;

    /**
     Unit entry used for angle values.
    */
    private UnitEntry angleUnit       ;


    /**
     When the unit is not set up in Ifc file, we need to assume these default unit.
    */
    public UnitContext() {

        try {
            // Both defaults have a factor of 1, so values pass through unchanged when the file
            // defines no units.
            this.lengthUnit = new UnitEntry("LENGTHUNIT", 1, "METRE");

            this.angleUnit = new UnitEntry("PLANEANGLEUNIT", 1, "RADIAN");

        } catch (Exception exception) {
            throw new RuntimeException (exception);
        }
    }

    /**
     Set the context according to unit type.
    */
    public final void setUnit(UnitEntry unit) {
        // Null entries and names other than the two supported ones are ignored.
        if (unit == null) return;
        String name = unit.name;


        if ("LENGTHUNIT".equals(name)) {
            lengthUnit = unit;
        }
        else if("PLANEANGLEUNIT".equals(name)) {
            angleUnit = unit;
        }
    }

    /**
     Transfer the user defined unit value into real physical value.
    */
    public final double scaleLength(double value) {

        // For example, 2500 with a length unit value of 0.001 gives 2.5.
        return value* lengthUnit.value;
    }

    /**
     Transfer a vector3 to real physical form according to proper unit.
    */
    public final Vector3 scaleVector(Vector3 v) {
        double u = lengthUnit.value;

        // Returns a new vector and leaves the argument unchanged.
        Vector3 vu = new Vector3(v.x * u , v.y * u, v.z * u);

        return vu;
    }

     /**
     Get the real physical angle according to the value and unit entry.
    */
    public final double scaleAngle(double value) {
        double an = value * angleUnit.value;

        return an;
    }

    /**
     Transfer the angle value into endpoint's value scale.
    */
     public final EndPoint radianToEndPoint(double radian) {
         // The angle unit is applied before the EndPoint is built, the same way as in scaleAngle.
         double endpoint = radian * angleUnit.value;

         EndPoint a = new EndPoint(endpoint);

         return a;
     }
}
