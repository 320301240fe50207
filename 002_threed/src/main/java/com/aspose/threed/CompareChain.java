package com.aspose.threed;

/**
 * Compares pair after pair; the first pair that differs decides the result, a null sorts first.
 */
final class CompareChain {
    private int result;

    public CompareChain compare(int a, int b) {
        if (result == 0) {
            result = Integer.compare(a, b);
        }
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompareChain compare(Comparable a, Comparable b) {
        if (result == 0 && a != b) {
            result = a == null ? -1 : b == null ? 1 : a.compareTo(b);
        }
        return this;
    }

    public int result() {
        return result;
    }
}
