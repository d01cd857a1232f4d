/*
 * Overlay that shows progress with an optional message. The view is either inflated from the hud
 * layout or supplied by the caller, and it starts out hidden.
 */
package com.seldarex.meme.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seldarex.meme.R;

public class HUD {

    private TextView mTextView;
    private View mView;
    public HUD(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.hud, null, false);
        initView();
    }

    public HUD(View view) {
        mView = view;
        initView();
    }

    private void initView() {
        mTextView = (TextView) mView.findViewById(R.id.hud_text);
        // A clickable overlay takes the touches itself, so they do not reach the views behind it.
        mView.setClickable(true);
        hide();
    }

    public View getView() {
        return mView;
    }

    public void showProgress(String text) {
        mView.setVisibility(View.VISIBLE);
        // An empty or null text hides the label, while the overlay itself stays visible.
        mTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        mTextView.setText(text);
    }

    public void showProgress() {
        showProgress(null);
    }

    public void hide() {
        mView.setVisibility(View.GONE);
    }
}
