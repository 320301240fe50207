package com.aspose.threed;

/**
 * U3D line set: the declared totals and quantisation scales from its declaration block, the
 * positions, normals and attribute groups decoded so far, and the Line built from them.
 */
final class U3dLineSet extends U3dResource {
    int segmentCount;
    int vertexTotal;
    int normalTotal;
    int primaryTotal;
    int secondaryTotal;
    int tertiaryTotal;
    U3dShadingDescription[] shapes;
    float positionScale;
    float normalScale;
    float primaryScale;
    float secondaryScale;
    float tertiaryScale;
    ListHolder vectors = new ListHolder();
    ListHolder normals;
    CurveData primaryGroups;
    CurveData secondaryGroups;
    CurveData tertiaryGroups;
    IntPair[] segmentPairs;
    IntPair[] normalPairs;
    IntPair[] primaryPairs;
    IntPair[] secondaryPairs;
    IntPair[][] attrPairs;
    int vertexIndex;
    int normalIndex;
    int primaryIndex;
    int secondaryIndex;
    int tertiaryIndex;
    int shapeIndex;
    int firstIndex;
    int nextIndex;
    Line line;
}
