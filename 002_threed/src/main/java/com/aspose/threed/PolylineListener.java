/*
 * An empty marker interface with no members to implement.
 */
package com.aspose.threed;

interface PolylineListener {

}
