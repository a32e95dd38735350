/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker, which no reachable registry serves:
 * only the members that this app calls, written from its callers.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Removes the selected sticker.
 */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.currentSticker;
        stickerView.stickers.remove(sticker);
        stickerView.currentSticker = null;
        stickerView.invalidate();
        if (stickerView.listener != null) {
            stickerView.listener.onStickerDeleted(sticker);
        }
    }
}
