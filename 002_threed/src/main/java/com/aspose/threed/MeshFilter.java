/*
 * One-argument function shape: apply takes a T and returns a TResult.
 */
package com.aspose.threed;

interface MeshFilter<T, TResult> {
    TResult apply(T mesh);
}
