/*
 * Holds one indicator dot: its x and y are stored here as the top-left corner used when drawing.
 * Its size and color are read from and written to the wrapped ShapeDrawable's shape and paint.
 */
package com.dalleria.oneaccessex.tutorial;

import android.graphics.drawable.ShapeDrawable;

final class IndicatorDot {
    private float x = 0.0f;
    private float y = 0.0f;
    private final ShapeDrawable drawable;

    IndicatorDot(ShapeDrawable dwr) {
        this.drawable = dwr;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return drawable.getShape().getWidth();
    }

    public float getHeight() {
        return drawable.getShape().getHeight();
    }

    public void setColor(int color) {
        drawable.getPaint().setColor(color);
    }

    public ShapeDrawable getDrawable() {
        return drawable;
    }

    /**
     * Resizing the shape changes what getWidth and getHeight return.
     */
    public void setSize(float w, float h) {
        drawable.getShape().resize(w, h);
    }
}
