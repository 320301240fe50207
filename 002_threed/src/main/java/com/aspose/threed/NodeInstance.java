/*
 * Instance subtype that NodeReader records for each instance_node element.
 */
package com.aspose.threed;

final class NodeInstance extends Instance
{
    public NodeInstance() {
    }
}
