/*
 * Empty class that declares no fields, constructors or methods of its own.
 */
package com.aspose.threed;

final class PdfPlaceholder
{

}
