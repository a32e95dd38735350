/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon that StickerView shows on one corner of the selected sticker; touching it runs its
 * event.
 */
public class BitmapStickerIcon {

    /**
     * The corners, numbered as in Sticker.getMappedCorners()
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    /**
     * No LEFT_BOTTOM here; the library defines it as 2, the left-bottom corner.
     */
    public static final int RIGHT_BOTOM = 3;

    private final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    float radius() {
        return Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f;
    }

    /**
     * Draws the icon centred on the point.
     */
    void draw(Canvas canvas, float x, float y) {
        drawable.setBounds(Math.round(x - drawable.getIntrinsicWidth() / 2f), Math.round(y - drawable.getIntrinsicHeight() / 2f),
                Math.round(x + drawable.getIntrinsicWidth() / 2f), Math.round(y + drawable.getIntrinsicHeight() / 2f));
        drawable.draw(canvas);
    }
}
