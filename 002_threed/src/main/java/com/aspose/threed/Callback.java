/*
 * One-argument function shape: invoke takes a P1 and returns a T.
 */
package com.aspose.threed;

interface Callback<T, P1> {
    T invoke(P1 p1);
}
