/*
 * Holds two ints, first and second, and a double weight.
 */
package com.aspose.threed;

final class WeightedEdge {
    int first;
    int second;
    double weight;
}
