/*
 * Feeds a grid with one cell per entry of fonts, where each entry is an asset path. getView draws
 * the fixed sample "Abc" in that typeface: black, 24 sp and centred.
 */
package com.fast.tenyearschallenge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter of the font grid: each cell shows a sample written in one of the asset fonts.
 */
public class FontAdapter extends BaseAdapter {

    /**
     * Asset paths in display order; getItem returns the path and getItemId returns the position.
     */
    private final String[] fonts;
    private final Context context;

    public FontAdapter(String[] fonts, Context context) {
        this.fonts = fonts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, and every property is set again so that nothing from the
        // row it last showed carries over.
        TextView txt_font = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        txt_font.setGravity(Gravity.CENTER);
        txt_font.setPadding(0, 24, 0, 24);
        txt_font.setTextSize(24);
        txt_font.setTextColor(Color.BLACK);
        txt_font.setText("Abc");
        // The typeface is read from the assets every time a cell is bound, including while
        // scrolling.
        txt_font.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return txt_font;
    }
}
