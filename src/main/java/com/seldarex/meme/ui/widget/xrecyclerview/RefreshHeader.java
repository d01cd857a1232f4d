package com.seldarex.meme.ui.widget.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh header: a container that grows from 0 height as the list is pulled down,
 * with a progress bar and a status text.
 */
public class RefreshHeader extends LinearLayout implements BaseRefreshHeader {

    private final LinearLayout mContainer;
    private final ProgressBar mProgressBar;
    private final TextView mStatusText;
    /** Height kept while refreshing; pulling past it arms the refresh. */
    private final int mNormalHeight;
    /**
     * One of the BaseRefreshHeader states; it changes only through setState.
     */
    private int mState = STATE_NORMAL;

    public RefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // 50dp rounded to px, e.g. 150px at density 3.0.
        mNormalHeight = (int) (50 * density + 0.5f);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER);

        int barSize = (int) (24 * density + 0.5f);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(INVISIBLE);
        mContainer.addView(mProgressBar, new LayoutParams(barSize, barSize));

        mStatusText = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) (8 * density + 0.5f);
        mContainer.addView(mStatusText, textParams);

        // Starts collapsed. The row stays 1px tall even then: layout managers drop a 0-height
        // row at the top edge, and the row being laid out is how the list knows it is at the top.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setMinimumHeight(1);
        // Sets the initial text and hides the progress bar.
        setState(STATE_NORMAL);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        mProgressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : INVISIBLE);
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mStatusText.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mStatusText.setText("正在刷新...");
                break;
            default:
                mStatusText.setText("下拉刷新");
                break;
        }
    }

    public int getVisibleHeight() {
        // The container's layout height is the visible height; the outer view only wraps it.
        return mContainer.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped at 0, since a negative layout height would read as MATCH_PARENT or WRAP_CONTENT.
        height = Math.max(0, height);
        // Skips the relayout when nothing changes.
        if (lp.height != height) {
            lp.height = height;
            mContainer.setLayoutParams(lp);
        }
    }

    @Override
    public void onMove(float delta) {
        // A collapsed header only opens on a downward move. Once open, it follows upward moves
        // too, down to 0.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (mState != STATE_REFRESHING) {
                // Passing mNormalHeight arms the refresh, and falling back below it disarms it.
                setState(getVisibleHeight() > mNormalHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** Called when the finger is lifted; returns true when a refresh starts. */
    @Override
    public boolean releaseAction() {
        boolean startRefresh = false;
        if (mState == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            startRefresh = true;
        }
        // No animation: jump straight to the resting height.
        setVisibleHeight(mState == STATE_REFRESHING ? mNormalHeight : 0);
        return startRefresh;
    }

    @Override
    public void refreshComplete() {
        setVisibleHeight(0);
        setState(STATE_NORMAL);
    }
}
