package com.aspose.threed;

/**
 * Array factories of the value types the boolean operations use.
 */
final class StructArrays {
    private StructArrays() {
    }

        // Value factory for HalfEdge: pre-filled createArray, fresh newElement, and Struct.byVal
        // per element on copy.
        static final ArrayFactory<HalfEdge> HALF_EDGE = new ArrayFactory<HalfEdge>() {
            @Override
            public final Object createArray(int k) {
                HalfEdge[] halfEdges = new HalfEdge[k];
                for (int i = 0; i < halfEdges.length; i++) {
                    halfEdges[i] = new HalfEdge();
                }
                return halfEdges;
            }

            @Override
            public final Class<HalfEdge> elementType() {
                return HalfEdge.class;
            }

            @Override
            public final Object newElement() {
                return new HalfEdge();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                HalfEdge[] halfEdges = new HalfEdge[source.length];
                for (int i = 0; i < source.length; i++) {
                    halfEdges[i] = Struct.byVal((HalfEdge) source[i]);
                }
                return halfEdges;
            }
        };
        // Value factory for BoundingBox. Each slot holds whatever the no-argument BoundingBox
        // constructor produces; this factory sets nothing further.
        static final ArrayFactory<BoundingBox> BOUNDING_BOX = new ArrayFactory<BoundingBox>() {
            @Override
            public final Object createArray(int k) {
                BoundingBox[] boundingBoxes = new BoundingBox[k];
                for (int i = 0; i < boundingBoxes.length; i++) {
                    boundingBoxes[i] = new BoundingBox();
                }
                return boundingBoxes;
            }

            @Override
            public final Class<BoundingBox> elementType() {
                return BoundingBox.class;
            }

            @Override
            public final Object newElement() {
                return new BoundingBox();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                BoundingBox[] boundingBoxes = new BoundingBox[source.length];
                for (int i = 0; i < source.length; i++) {
                    boundingBoxes[i] = Struct.byVal((BoundingBox) source[i]);
                }
                return boundingBoxes;
            }
        };
        // Value factory for IntXYPair, which is a type distinct from both IntPair types served
        // above.
        static final ArrayFactory<IntXYPair> INT_PAIR = new ArrayFactory<IntXYPair>() {
            @Override
            public final Object createArray(int k) {
                IntXYPair[] intXYPairs = new IntXYPair[k];
                for (int i = 0; i < intXYPairs.length; i++) {
                    intXYPairs[i] = new IntXYPair();
                }
                return intXYPairs;
            }

            @Override
            public final Class<IntXYPair> elementType() {
                return IntXYPair.class;
            }

            @Override
            public final Object newElement() {
                return new IntXYPair();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                IntXYPair[] intXYPairs = new IntXYPair[source.length];
                for (int i = 0; i < source.length; i++) {
                    intXYPairs[i] = Struct.byVal((IntXYPair) source[i]);
                }
                return intXYPairs;
            }
        };
        // Plain Object slots. copyOf never casts, so it accepts elements of any type and throws
        // only NullPointerException, when arg0 is null.
        static final ArrayFactory<Object> objectArrayFactory = new ArrayFactory<Object>() {
            @Override
            public final Object createArray(int k) {
                return new Object[k];
            }

            // The copy keeps element identity and order: for input {a, b, null}, the result is a
            // new array holding a, b and null in those positions.
            @Override
            public final Object[] copyOf(Object[] source) {
                Object[] objects = new Object[source.length];
                for (int i = 0; i < source.length; i++) {
                    objects[i] = source[i];
                }
                return objects;
            }

            // elementType comes after copyOf here. Member order inside an anonymous class has no
            // effect on behaviour.
            @Override
            public final Class<Object> elementType() {
                return Object.class;
            }
        };
        // Behaves the same as objectArrayFactory: null-filled createArray, reference copy with no
        // casts, Object.class as element type. Neither of the two overrides newElement.
        static final ArrayFactory<Object> objectValueFactory = new ArrayFactory<Object>() {
            @Override
            public final Object createArray(int k) {
                return new Object[k];
            }

            // The runtime class of the result is Object[], not the class of the input array. A
            // caller that passed a String[] gets an Object[] back, and casting that to String[]
            // throws ClassCastException.
            @Override
            public final Object[] copyOf(Object[] source) {
                Object[] objects = new Object[source.length];
                for (int i = 0; i < source.length; i++) {
                    objects[i] = source[i];
                }
                return objects;
            }

            @Override
            public final Class<Object> elementType() {
                return Object.class;
            }
        };
}
