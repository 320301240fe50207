/*
 * Three parameter modes, OFF, AUTO and USER, with no values attached.
 */
package com.aspose.threed;

enum ParameterMode
{

    PARAM_MODE_OFF,

    PARAM_MODE_AUTO,

    PARAM_MODE_USER
}
