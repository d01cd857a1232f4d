package com.seldarex.meme.ui.widget.xrecyclerview.baseAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a mutable copy of the given items; subclasses create and bind the rows.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected List<T> mDatas;
    protected OnItemClickListener<T> mOnItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);

        void onItemLongClick(View view, int position, T data);
    }

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        // Copied so items can be added even when the caller's list is fixed-size.
        mDatas = datas != null ? new ArrayList<T>(datas) : new ArrayList<T>();
    }

    /**
     * May be null or never set, so subclasses must check it before calling.
     */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    /** Removes all items; the caller notifies the change. */
    public void clear() {
        mDatas.clear();
    }

    /** Puts the items in front of the current ones; the caller notifies the change. */
    public void addItemTop(List<T> datas) {
        // A null list is ignored; the items keep their own order ahead of the old first item.
        if (datas != null) {
            mDatas.addAll(0, datas);
        }
    }

    /** Appends the items; the caller notifies the change. */
    public void addItemLast(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    @Override
    public int getItemCount() {
        // Positions passed to onBindViewHolderBase index mDatas, from 0 to this count minus 1.
        return mDatas.size();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolderBase(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        onBindViewHolderBase(holder, position);
    }

    protected abstract BaseRecyclerViewHolder onCreateViewHolderBase(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolderBase(BaseRecyclerViewHolder viewHolder, int position);
}
