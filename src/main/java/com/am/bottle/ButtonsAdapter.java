/*
 * Supplies six bold, centred labels from 2 to 7 as player-count buttons for a grid. It reuses
 * views the grid passes back, and MainScreen adds 2 to a tapped position, so each label matches
 * the count it launches.
 */
package com.am.bottle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ButtonsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Index equals grid position: position 0 shows "2" and position 5 shows "7".
     */
    private final String[] text = {"2", "3", "4", "5", "6", "7"};

    public ButtonsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return text.length;
    }

    @Override
    public Integer getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertedView, ViewGroup viewGroup) {
        TextView textView;
        // A new view is sized and padded only when nothing can be reused; a recycled view keeps
        // the size it already has.
        if (convertedView == null) {
            textView = new TextView(context);
            int width = (int) PixelsConverter.convertPixelToDp(context, 150);
            int height = (int) PixelsConverter.convertPixelToDp(context, 150);
            textView.setLayoutParams(new AbsListView.LayoutParams(width, height));
            int padding = 8;
            textView.setPadding(padding, padding, padding, padding);
        } else {
            textView = (TextView) convertedView;
        }

        // Text and styling are set on every call, so a recycled view always shows this position's
        // label.
        textView.setText(text[position]);
        textView.setTextSize(23);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.playersnumbutton));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        return textView;
    }
}
