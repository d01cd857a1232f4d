/*
 * Abstract base for this package's RecyclerView view holders; it only hands the item view to
 * ViewHolder.
 */
package com.seldarex.meme.ui.widget.xrecyclerview.baseAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder{
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
