package com.aspose.threed;

/**
 * The fixed-function render state a material carries in its "RenderState" property: depth test and
 * writes, and blending. Defaults are depth test and writes on with LESS, blending off.
 */
class RenderState {
    boolean depthTest = true;
    boolean depthWrite = true;
    CompareFunction depthFunction = CompareFunction.LESS;
    boolean blendEnabled;
    Vector4 blendColor = new Vector4(0, 0, 0, 0);
    BlendFactor sourceFactor = BlendFactor.ONE;
    BlendFactor destinationFactor = BlendFactor.ZERO;

    public boolean getDepthTest() {
        return depthTest;
    }
}
