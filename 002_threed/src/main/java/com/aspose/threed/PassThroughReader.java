/*
 * Adds nothing to ColladaInstance beyond a public no-argument constructor.
 */
package com.aspose.threed;

final class PassThroughReader extends ColladaInstance {
    public PassThroughReader() {}
}
