/*
 * Names two rigid modes, world and body, with no fields or methods.
 */
package com.aspose.threed;

enum RigidType
{
    WORLD_RIGID,

    BODY_RIGID;

}
