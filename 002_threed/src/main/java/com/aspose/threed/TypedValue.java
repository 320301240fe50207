package com.aspose.threed;

/**
 * A crate value tagged with its USD value type (11 token, 12 asset path, 42 specifier, 44 variability...).
 */
final class TypedValue {
    private final int kind;
    private final Object value;

    public TypedValue(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    public static Object unwrap(Object value) {
        return value instanceof TypedValue ? ((TypedValue) value).value : value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
