/*
 * Entity subclass built only from a name.
 */
package com.aspose.threed;

class MarkerEntity extends Entity {
    public MarkerEntity(String name) {
        super(name);
        MarkerShape shape = MarkerShape.CUBE;
        new Vector3();
        MarkerType type = MarkerType.STANDARD;
    }
}
