/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Scales and rotates the selected sticker about its centre as the icon is dragged: by the ratio
 * of the finger's distance from the centre and by the angle it turns through.
 */
public class ZoomIconEvent implements StickerIconEvent {

    private final Matrix startMatrix = new Matrix();
    private PointF center;
    private float startDistance;
    private float startAngle;

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        startMatrix.set(stickerView.currentSticker.getMatrix());
        center = stickerView.currentSticker.getMappedCenter();
        startDistance = distance(event);
        startAngle = angle(event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Matrix matrix = stickerView.currentSticker.getMatrix();
        matrix.set(startMatrix);
        if (startDistance > 0) {
            float scale = distance(event) / startDistance;
            matrix.postScale(scale, scale, center.x, center.y);
        }
        matrix.postRotate(angle(event) - startAngle, center.x, center.y);
        stickerView.invalidate();
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (stickerView.listener != null) {
            stickerView.listener.onStickerZoomFinished(stickerView.currentSticker);
        }
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - center.x, event.getY() - center.y);
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - center.y, event.getX() - center.x));
    }
}
