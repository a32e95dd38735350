/*
 * Tests TextActivity as started from the add-text button with request code 104. The tests cover
 * the text dialog, refusal of blank text, the font dialog, choosing a texture or a colour, what
 * the result intent carries, and how back and cancel close dialogs before the activity. openText
 * stores the started request in the request field. The tests that return a result reuse that
 * field, so returnResult answers the same request that started the activity.
 */
package com.fast.tenyearschallenge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextTest extends AppHarness {

    /**
     * TEXTURE_02 is searched for pixel by pixel in the drawn sticker, and RED is the colour the
     * third swatch of the colour grid must set.
     */
    private static final int TEXTURE_02 = 0xFFC0CA33;
    private static final int RED = 0xFFE53935;

    private ShadowActivity.IntentForResult request;

    private TextActivity openText() {
        launch();
        main.findViewById(R.id.btn_add_text).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(104, request.requestCode);
        TextActivity text = startRequested(main, TextActivity.class, request);
        // The text dialog has to be open as soon as the activity starts, before any click.
        assertTrue(text.textDialog.isShowing());
        return text;
    }

    /**
     * Types the words and presses OK, and the activity's own check then decides whether the dialog
     * closes.
     */
    private static void enter(TextActivity text, String words) {
        text.textDialog.<EditText>findViewById(R.id.edt_text).setText(words);
        text.textDialog.findViewById(R.id.btn_ok).performClick();
    }

    private static void chooseTexture(TextActivity text, int index) {
        LinearLayout linear_textures = text.findViewById(R.id.linear_textures);
        linear_textures.getChildAt(index).findViewById(R.id.img_texture).performClick();
        // Waits for the selection mark to appear, then requires it on the chosen item alone; with
        // three textures and index 1, the visibilities must be hidden, shown, hidden.
        waitFor(() -> linear_textures.getChildAt(index).findViewById(R.id.texture_selected).getVisibility() == View.VISIBLE);
        for (int i = 0; i < linear_textures.getChildCount(); i++) {
            assertEquals(i == index, linear_textures.getChildAt(i).findViewById(R.id.texture_selected).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void textWithFontAndTextureBecomesATextSticker() throws Exception {
        TextActivity text = openText();
        enter(text, "Ten years");
        assertFalse(text.textDialog.isShowing());
        assertEquals("Ten years", text.<TextView>findViewById(R.id.txt_entered_text).getText().toString());

        text.findViewById(R.id.btn_select_font).performClick();
        GridView grid_fonts = ShadowDialog.getLatestDialog().findViewById(R.id.grid_fonts);
        // A GridView creates no child views until it is laid out; populateItems creates them, so
        // that getChildAt(1) is not null.
        shadowOf(grid_fonts).populateItems();
        // The expected font is the second name AssetManager lists under fonts, which is the same
        // position as the grid item clicked next.
        String font = "fonts/" + app.getAssets().list("fonts")[1];
        grid_fonts.performItemClick(grid_fonts.getChildAt(1), 1, 1);
        // Choosing texture index 1 has to come back as textures/02.png in the result.
        chooseTexture(text, 1);

        text.findViewById(R.id.img_done).performClick();
        Intent result = shadowOf(text).getResultIntent();
        assertEquals("Ten years", result.getStringExtra("text"));
        assertEquals(font, result.getStringExtra("font"));
        assertEquals("textures/02.png", result.getStringExtra("shaderPath"));
        returnResult(main, request, text);

        // The sticker's text is painted with the texture
        View sticker_view = main.findViewById(R.id.sticker_view);
        // Returns true at the first pixel of TEXTURE_02's exact colour, so a textured glyph
        // anywhere on the sticker is enough.
        waitFor(() -> {
            Bitmap shown = MainActivity.getBitmapFromView(sticker_view);
            for (int x = 0; x < shown.getWidth(); x++) {
                for (int y = 0; y < shown.getHeight(); y++) {
                    if (shown.getPixel(x, y) == TEXTURE_02) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void blankTextIsRefusedAndCancelAtFirstLeaves() {
        TextActivity text = openText();
        enter(text, "   ");
        // Three spaces count as blank: a toast appears and the dialog stays open.
        assertEquals("Invalid Text", ShadowToast.getTextOfLatestToast());
        assertTrue(text.textDialog.isShowing());
        text.textDialog.findViewById(R.id.btn_cancel).performClick();
        // Cancelling before any text has been accepted finishes the whole activity.
        assertTrue(text.isFinishing());
    }

    @Test
    public void aColourAfterATextureDropsTheTexture() {
        TextActivity text = openText();
        enter(text, "Now");
        chooseTexture(text, 0);
        text.findViewById(R.id.btn_select_color).performClick();
        // The colour dialog is reached through the static Utils.dialog field, and clicking a
        // swatch must close it.
        Utils.dialog.<GridLayout>findViewById(R.id.grid_colors).getChildAt(2).performClick();
        assertFalse(Utils.dialog.isShowing());
        TextView txt_entered_text = text.findViewById(R.id.txt_entered_text);
        // Choosing a colour after a texture clears the shader, so no shaderPath is returned.
        assertNull(txt_entered_text.getPaint().getShader());
        assertEquals(RED, txt_entered_text.getCurrentTextColor());

        text.findViewById(R.id.img_done).performClick();
        assertNull(shadowOf(text).getResultIntent().getStringExtra("shaderPath"));
        // getIntExtra falls back to 0, so a missing textColor fails this check instead of passing.
        assertEquals(RED, shadowOf(text).getResultIntent().getIntExtra("textColor", 0));
    }

    @Test
    public void editReopensTheTextAndBackClosesDialogsFirst() {
        TextActivity text = openText();
        enter(text, "Then");
        // Edit reopens the dialog with the text that was accepted before.
        text.findViewById(R.id.btn_edit).performClick();
        assertTrue(text.textDialog.isShowing());
        assertEquals("Then", text.textDialog.<EditText>findViewById(R.id.edt_text).getText().toString());
        text.textDialog.findViewById(R.id.btn_cancel).performClick();
        // Once text has been accepted, cancel only closes the dialog and keeps the activity open.
        assertFalse(text.isFinishing());

        text.findViewById(R.id.btn_select_font).performClick();
        // Each back press closes the dialog that is open and leaves the activity running.
        text.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        text.findViewById(R.id.btn_select_color).performClick();
        text.onBackPressed();
        assertFalse(Utils.dialog.isShowing());
        assertFalse(text.isFinishing());
        // Runs pending main-thread tasks before the last back press, which finishes the activity
        // because no dialog is showing.
        idle();
        text.onBackPressed();
        assertTrue(text.isFinishing());
    }
}
