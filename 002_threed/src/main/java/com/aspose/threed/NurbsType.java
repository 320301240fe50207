/*
 * Kinds of NURBS direction; NurbsDirection counts one extra knot for CLOSED.
 */
package com.aspose.threed;

public enum NurbsType
{
OPEN, CLOSED, PERIODIC
}
