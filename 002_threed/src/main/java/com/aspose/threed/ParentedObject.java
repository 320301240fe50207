package com.aspose.threed;

/**
 * The base class for all entities which reference to a parent record
 */
abstract class ParentedObject extends VisitorElement {
    /**
     * Null until assigned.
     */
    public MeshElementsBuilder parent;
}
