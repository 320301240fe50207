/*
 * Empty final class with no members or behaviour.
 */
package com.aspose.threed;

final class Unused
{
}
