/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker that writes its text inside the box of its drawable, drawn with textPaint.
 */
public class TextSticker extends DrawableSticker {

    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    /**
     * The context is what the library's constructor takes; the box comes from setDrawable.
     */
    public TextSticker(Context context) {
        // Leaves no drawable, so the sizes throw until setDrawable; the library falls back to its
        // own transparent background drawable.
        super(null);
    }

    public void setText(String text) {
        this.text = text;
        layout = null;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        layout = null;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
    }

    /**
     * Takes the largest text size at which every word fits the box's width and all lines its
     * height.
     */
    public void resizeText() {
        for (float size = getHeight(); size >= 1; size--) {
            textPaint.setTextSize(size);
            layout = makeLayout();
            if (layout.getHeight() <= getHeight() && widestWord() <= getWidth()) {
                return;
            }
        }
    }

    private StaticLayout makeLayout() {
        return new StaticLayout(text, textPaint, getWidth(), alignment, 1f, 0f, false);
    }

    private float widestWord() {
        float widest = 0;
        for (String word : text.split("\\s+")) {
            widest = Math.max(widest, textPaint.measureText(word));
        }
        return widest;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (layout == null) {
            layout = makeLayout();
        }
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
