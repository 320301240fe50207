/*
 * Logger subclass that adds no members.
 */
package com.aspose.threed;

final class NullHandler extends Logger
{
}
