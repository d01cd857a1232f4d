/*
 * Base holder that owns one view, either inflated from a layout id or passed in, and calls the
 * onInit hook at the end of both constructors so subclasses can look up child views.
 */
package com.seldarex.meme.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder {

    private View mView;
    private Context mContext;

    public ViewHolder(Context context, int layoutId) {
        mContext = context;
        // Inflated without a parent, so the root element's XML layout params are not applied until
        // the view is attached.
        mView = LayoutInflater.from(context).inflate(layoutId, null);
        onInit();
    }

    public ViewHolder(Context context, View view) {
        mContext = context;
        mView = view;
        onInit();
    }

    protected Context getContext() {
        return mContext;
    }

    protected void onInit() {}

    public View getView() {
        return mView;
    }

    public View findViewById(int id) {
        // Returns null instead of throwing when there is no view.
        return getView() != null ? getView().findViewById(id) : null;
    }

    public boolean isVisible() {
        return getView().getVisibility() == View.VISIBLE;
    }
}
