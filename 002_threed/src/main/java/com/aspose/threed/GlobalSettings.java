/*
 * Holds global settings: an up-axis value read by b and written by a, plus originalUpAxis and a
 * DefaultCamera property.
 */
package com.aspose.threed;

class GlobalSettings extends A3DObject implements dK {
    int originalUpAxis;
    private int upAxis;

    /**
     * @return 全局的向上轴方向.
     */
    public final int b() {
        return upAxis;
    }

    /**
     * 设置全局的向上轴方向
     */
    public final void a(int value) {
        upAxis = value;
    }

    public GlobalSettings(java.lang.String name) {
        super(name);
        // The constructor starts originalUpAxis at -1, unlike upAxis, which defaults to 0.
        originalUpAxis = -1;
        setProperty("DefaultCamera", "Producer Perspective");
    }
}
