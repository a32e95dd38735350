/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Mirrors the selected sticker left to right.
 */
public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.currentSticker;
        sticker.setFlipped(!sticker.isFlipped());
        stickerView.invalidate();
        if (stickerView.listener != null) {
            stickerView.listener.onStickerFlipped(sticker);
        }
    }
}
