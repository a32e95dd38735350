/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker that shows a drawable at its intrinsic size.
 */
public class DrawableSticker extends Sticker {

    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
