/*
 * A point-set resource that adds nothing to U3dResource's shared fields.
 */
package com.aspose.threed;

final class U3dPointSet extends U3dResource {
}
