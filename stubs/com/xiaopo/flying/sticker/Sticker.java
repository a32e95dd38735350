/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Something drawn on a StickerView: its own content of getWidth() x getHeight(), placed by its
 * matrix and mirrored when flipped.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    private boolean flipped;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Draws the content in the sticker's own coordinates.
     */
    protected abstract void drawContent(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * The corners left-top, right-top, left-bottom and right-bottom, as x, y pairs in the view.
     */
    public float[] getMappedCorners() {
        float[] corners = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    public PointF getMappedCenter() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /**
     * Whether the point of the view lies on the sticker.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
