/*
 * Horizontal and vertical dots per inch, 96 each by default. Every setter ignores zero or negative
 * values and keeps the previous one, so setDpi(0, 300) leaves dpiX at 96 and sets dpiY to 300.
 */
package com.aspose.barcode;

public class Resolution {
    int dpiX = 96;
    int dpiY = 96;

    public Resolution() {
    }

    public Resolution(int dpiX, int dpiY) {
        setDpi(dpiX, dpiY);
    }

    public Resolution(int dpi) {
        setDpiX(dpi);
        setDpiY(dpi);
    }

    public int getDpiX() {
        return dpiX;
    }

    public void setDpiX(int value) {
        if (value > 0)
            dpiX = value;
    }

    public int getDpiY() {
        return dpiY;
    }

    public void setDpiY(int value) {
        if (value > 0)
            dpiY = value;
    }

    public void setDpi(int dpi) {
        setDpiX(dpi);
        setDpiY(dpi);
    }

    public void setDpi(int dpiX, int dpiY) {
        setDpiX(dpiX);
        setDpiY(dpiY);
    }
}
