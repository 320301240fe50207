/*
 * Four margin values that can never be negative: each setter turns zero or a negative input into
 * 0, so setLeft(-3) stores 0. The no-argument constructor sets every side to 6, replacing the
 * field initializers of 10.
 */
package com.aspose.barcode;

public class Margins {
    private float top = 10.0F;
    private float bottom = 10.0F;
    private float left = 10.0F;
    private float right = 10.0F;

    public Margins() {
        this(6.0F, 6.0F, 6.0F, 6.0F);
    }

    /**
     * Arguments come in the order left, right, top, bottom, which differs from the order of the
     * fields.
     */
    public Margins(float left, float right, float top, float bottom) {
        this.setBottom(bottom);
        this.setLeft(left);
        this.setRight(right);
        this.setTop(top);
    }

    public float getTop() {
        return this.top;
    }

    public void setTop(float value) {
        if(value <= 0.0F) {
            this.top = 0.0F;
        } else {
            this.top = value;
        }

    }

    public float getBottom() {
        return this.bottom;
    }

    public void setBottom(float value) {
        if(value <= 0.0F) {
            this.bottom = 0.0F;
        } else {
            this.bottom = value;
        }

    }

    public float getLeft() {
        return this.left;
    }

    public void setLeft(float value) {
        if(value <= 0.0F) {
            this.left = 0.0F;
        } else {
            this.left = value;
        }

    }

    public float getRight() {
        return this.right;
    }

    public void setRight(float value) {
        if(value <= 0.0F) {
            this.right = 0.0F;
        } else {
            this.right = value;
        }

    }

    /**
     * Sets every side to 0 directly rather than through the setters.
     */
    public void reset() {
        this.top = this.right = this.left = this.bottom = 0.0F;
    }
}
