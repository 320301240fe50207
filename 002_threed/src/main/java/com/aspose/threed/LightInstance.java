/*
 * Uses Instance's url parsing and node writing unchanged.
 */
package com.aspose.threed;

final class LightInstance extends Instance {
    public LightInstance() {
    }
}
