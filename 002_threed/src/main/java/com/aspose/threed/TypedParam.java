/*
 * A parameter whose value is kept as text.
 */
package com.aspose.threed;

final class TypedParam {
    String value;

    TypedParam() {
        ValueType type = ValueType.INT;
    }
}
