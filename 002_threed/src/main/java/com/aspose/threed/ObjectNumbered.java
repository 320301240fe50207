/*
 * Gives PDF objects an object number and generation, which the parser sets when it reads an object
 * declaration.
 */
package com.aspose.threed;

interface ObjectNumbered
{
    int getNumber();

    void setNumber(int value);

    void setGeneration(int value);
}
