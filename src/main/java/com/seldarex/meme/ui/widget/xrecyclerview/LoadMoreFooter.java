package com.seldarex.meme.ui.widget.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer: a progress bar and "正在加载..." shown while loading, GONE otherwise.
 */
public class LoadMoreFooter extends LinearLayout {

    public LoadMoreFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to px rounded to the nearest pixel, e.g. 12dp at density 1.5 is 18px
        // (12*1.5+0.5 = 18.5, cast to 18).
        int padding = (int) (12 * density + 0.5f);
        setPadding(0, padding, 0, padding);

        int barSize = (int) (24 * density + 0.5f);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(barSize, barSize));

        TextView text = new TextView(context);
        text.setText("正在加载...");
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) (8 * density + 0.5f);
        addView(text, textParams);

        // Starts hidden; XRecyclerView shows it only while a load-more runs.
        setLoading(false);
    }

    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so that onMeasure gives the hidden row 1px.
        setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A GONE row still gets measured by the layout manager. Take 1px then, not 0: a 0-height
        // row at the bottom edge is dropped, and a laid out footer shows as soon as it loads.
        if (getVisibility() == GONE) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 1);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
