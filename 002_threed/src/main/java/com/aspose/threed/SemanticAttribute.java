/*
 * Declares an annotation with one required int element, semantic.
 */
package com.aspose.threed;

public  @interface SemanticAttribute {
    int semantic();
}
