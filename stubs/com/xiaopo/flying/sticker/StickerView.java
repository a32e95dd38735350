/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of stickers over the views below it. The selected sticker shows a border and the icons
 * while showIcons is true. A touch on a sticker selects and drags it (a tap without a move is a
 * click), a touch on an icon of the selected sticker runs the icon's event, and a touch on
 * neither is left to the views below.
 */
public class StickerView extends FrameLayout {

    public boolean showIcons = true;

    final List<Sticker> stickers = new ArrayList<>();
    Sticker currentSticker;
    OnStickerOperationListener listener;

    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private BitmapStickerIcon currentIcon;
    private final Matrix downMatrix = new Matrix();
    private float downX, downY;
    private boolean moved;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the sticker in the centre, scaled down where it is larger than the view, and selects
     * it.
     */
    public void addSticker(Sticker sticker) {
        float scale = Math.min(1f, Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()));
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    /**
     * Puts the sticker in place of the selected one, at its position, size and rotation.
     */
    public void replace(Sticker sticker) {
        if (currentSticker == null) {
            return;
        }
        Matrix matrix = new Matrix(currentSticker.getMatrix());
        matrix.preScale(currentSticker.getWidth() / (float) sticker.getWidth(), currentSticker.getHeight() / (float) sticker.getHeight());
        sticker.getMatrix().set(matrix);
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null || !showIcons) {
            return;
        }
        float[] c = currentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas, c[icon.gravity * 2], c[icon.gravity * 2 + 1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer actions are handled: a second finger changes nothing in this stub,
        // whereas the library zooms and rotates the sticker with two fingers.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentIcon = findIcon(event.getX(), event.getY());
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionDown(this, event);
                    return true;
                }
                currentSticker = findSticker(event.getX(), event.getY());
                invalidate();
                if (currentSticker == null) {
                    return false;
                }
                downMatrix.set(currentSticker.getMatrix());
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (listener != null) {
                    listener.onStickerTouchedDown(currentSticker);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (currentSticker != null) {
                    moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                } else if (currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                    }
                }
                currentIcon = null;
                return true;
        }
        return true;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null || !showIcons) {
            return null;
        }
        float[] c = currentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            if (icon.iconEvent != null && Math.hypot(x - c[icon.gravity * 2], y - c[icon.gravity * 2 + 1]) <= icon.radius()) {
                return icon;
            }
        }
        return null;
    }

    /**
     * The topmost sticker under the point
     */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    public interface OnStickerOperationListener {

        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        /**
         * Nothing in this stub ever calls onStickerDoubleTapped, whereas the library reports a
         * double tap on a sticker through it.
         */
        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }
}
