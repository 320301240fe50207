/*
 * Looks up a ParamBinding by its String name.
 */
package com.aspose.threed;

interface NameResolver
{

    ParamBinding findByName(String name);
}
