package com.aspose.threed;

import java.util.List;

// Summary:
//     Editable B-spline/NURBS curve geometry
/** * Editable B-spline/NURBS curve geometry  */
public  class Shape extends Geometry {

    final IndexList indices = new IndexList();

    /** *
     * Initializes a new instance of the <see cref="Shape"/> class.
     */public Shape(){
    this("");
                                }

    /** *
     * Initializes a new instance of the <see cref="Shape"/> class.<param name="name">The name.</param>
     */public Shape(String name){
        super(name);
        }

    /** *
     * Create a new B-spline curve with given control points<param name="controlPoints">The control points.</param>
     * <returns>
     * A shape
     */public static Shape fromControlPoints(final Vector3 ... controlPoints){
    // Each control point gets index i in order, so three points give indices [0, 1, 2]. No points
    // give an empty shape.
    Shape shape = new Shape();
        for (int i=0;i<controlPoints.length;i++){{
            shape.controlPoints.addPoint3Vector(controlPoints[i]);
            shape.indices.appendInt(i);
        }}
        return shape;
    }

    /** *
     * The control point indices
     */public List<Integer> getIndices(){
    return indices;
    }
}
