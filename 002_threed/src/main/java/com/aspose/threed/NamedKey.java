/*
 * Carries no state; the constructor ignores the name it is given.
 */
package com.aspose.threed;

final class NamedKey
{

    public NamedKey(String name)
    {
    }
}
