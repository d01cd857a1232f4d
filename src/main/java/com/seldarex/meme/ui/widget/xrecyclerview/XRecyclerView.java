/*
 * Wraps the caller's adapter in WrapAdapter, which puts the refresh header row, any header view
 * rows and one footer row around the inner items, shifting positions by getHeadersCount() in both
 * directions. dispatchTouchEvent tracks the raw finger movement and, while the list is at its top,
 * grows the RefreshHeader by half of it; mPulling then makes onTouchEvent swallow moves so the
 * list does not scroll at the same time. Lifting the finger lets the header decide whether a
 * refresh starts, which calls onRefresh. When scrolling comes to rest near the end,
 * onScrollStateChanged shows the footer and calls onLoadMore once, until loadMoreComplete clears
 * isLoadingData.
 */
package com.seldarex.meme.ui.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with pull-to-refresh, header views and a load-more footer.
 * Rows of the wrapped adapter: refresh header (if enabled), header views, items, footer.
 */
public class XRecyclerView extends RecyclerView {

    // Row types of the added rows; large so they don't collide with the inner adapter's types.
    private static final int TYPE_REFRESH_HEADER = 100000;
    private static final int TYPE_FOOTER = 100001;
    /**
     * Each header view gets its own type, TYPE_HEADER_BASE plus its index, so the third view has
     * type 100004; onCreateViewHolder maps the type back to that view.
     */
    private static final int TYPE_HEADER_BASE = 100002;
    /** Finger movement is divided by this before it grows the header. */
    private static final float DRAG_RATE = 2f;

    /**
     * onRefresh follows a release of an armed header; onLoadMore follows scrolling to rest near
     * the last rows.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private final List<View> mHeaderViews = new ArrayList<>();
    private RefreshHeader mRefreshHeader;
    private LoadMoreFooter mFootView;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    /**
     * When false, the refresh header row is left out of the adapter and pulls are ignored.
     */
    private boolean pullRefreshEnabled = true;
    /**
     * Blocks further onLoadMore calls until loadMoreComplete resets it.
     */
    private boolean isLoadingData;
    /**
     * -1 means no finger position is known yet, so the next event sets it instead of giving a
     * delta.
     */
    private float mLastY = -1;
    /** True while the current move only pulls the header, so the list must not scroll. */
    private boolean mPulling;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // One header and one footer instance per list; the wrapper hands out these same views as
        // rows instead of creating new ones.
        mRefreshHeader = new RefreshHeader(context);
        mFootView = new LoadMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        if (pullRefreshEnabled != enabled) {
            pullRefreshEnabled = enabled;
            // Toggling adds or removes the first row, which shifts every position, so the whole
            // list is rebound.
            notifyWrapper();
        }
    }

    /** Only the plain system ProgressBar is supported; the style is ignored. */
    public void setRefreshProgressStyle(int style) {
    }

    /** Only the plain system ProgressBar is supported; the style is ignored. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** Adds a row above the items; works before or after setAdapter. */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyWrapper();
    }

    public void refreshComplete() {
        // Only the header is reset; isLoadingData is not touched.
        mRefreshHeader.refreshComplete();
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setLoading(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            // The replaced wrapper stops observing its inner adapter, so that adapter's changes no
            // longer reach it.
            mWrapAdapter.release();
        }
        // A null adapter leaves the list with no adapter and no wrapper.
        mWrapAdapter = adapter != null ? new WrapAdapter(adapter) : null;
        super.setAdapter(mWrapAdapter);
    }

    private void notifyWrapper() {
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /** Rows in front of the inner adapter's items. */
    private int getHeadersCount() {
        // With refresh enabled and two header views this is 3, so inner position 0 is wrapper row
        // 3.
        return (pullRefreshEnabled ? 1 : 0) + mHeaderViews.size();
    }

    /** The refresh header row is laid out, i.e. the list is scrolled to the top. */
    private boolean isOnTop() {
        // The refresh header is the first row and has a parent only while it is laid out; a list
        // with no children also counts as at the top.
        return mRefreshHeader.getParent() != null || getChildCount() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracked here since onTouchEvent misses the events a child has taken.
        if (mLastY == -1) {
            // A move arriving with no known position, such as after the reset on UP, starts from
            // the current point and gives a delta of 0.
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY is a downward drag.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Recomputed on every move, so a move with the header collapsed scrolls the list
                // normally.
                mPulling = false;
                // No pulling while a refresh is running, so the header stays at its resting
                // height.
                if (pullRefreshEnabled && mWrapAdapter != null && isOnTop()
                        && mRefreshHeader.getState() != BaseRefreshHeader.STATE_REFRESHING) {
                    // Half the finger movement: a 60px drag grows the header by 30px, and an
                    // upward drag shrinks it, clamped at 0 by the header.
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    mPulling = mRefreshHeader.getVisibleHeight() > 0;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                mPulling = false;
                // releaseAction also runs after a pull too short to arm, snapping the header back
                // to 0; onRefresh is called only when it returns true.
                if (pullRefreshEnabled && mRefreshHeader.releaseAction() && mLoadingListener != null) {
                    mLoadingListener.onRefresh();
                }
                break;
            default:
                break;
        }
        // The event still goes to the list and its children, so taps and child touches keep
        // working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only moves are swallowed; DOWN and UP still reach super so its own touch tracking stays
        // consistent.
        if (mPulling && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true; // the header takes this move, don't scroll
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Loading is only checked once scrolling comes to rest, and never while a load or a
        // refresh is running.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mWrapAdapter == null
                || isLoadingData || mRefreshHeader.getState() == BaseRefreshHeader.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible = -1;
        int spanCount = 1;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager grid = (StaggeredGridLayoutManager) layoutManager;
            spanCount = grid.getSpanCount();
            // For a staggered grid, the largest of the spans' last visible positions is taken.
            for (int position : grid.findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager, so it lands here with spanCount left at
            // 1; any other manager leaves lastVisible at -1 and never loads more.
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        // The footer or one of the last row of items (spanCount rows before it) is showing.
        if (lastVisible >= 0 && lastVisible >= mWrapAdapter.getItemCount() - 1 - spanCount) {
            // Set before the callback, so another idle scroll state cannot fire a second load.
            isLoadingData = true;
            mFootView.setLoading(true);
            mLoadingListener.onLoadMore();
        }
    }

    /** Holder of the refresh header, header view and footer rows. */
    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the refresh header, header views and footer around the inner adapter's rows and
     * forwards the inner adapter's change notifications.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter<ViewHolder> mInner;
        /**
         * Inner notifications are shifted to wrapper positions: an inner insert at 0 with two rows
         * in front becomes an insert at 2.
         */
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A full inner change becomes a full change of the wrapper, added rows included.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView only moves single items.
                notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
            }
        };

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            mInner = (Adapter<ViewHolder>) adapter;
            // Registered for the wrapper's whole life; release() undoes it when setAdapter
            // replaces the wrapper.
            mInner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            // The +1 is the footer row, present even while it is GONE, so an empty inner adapter
            // still gives the header rows plus the footer.
            return getHeadersCount() + mInner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (pullRefreshEnabled) {
                if (position == 0) {
                    return TYPE_REFRESH_HEADER;
                }
                // After the refresh row and the header views are subtracted, position indexes the
                // inner adapter, and anything past its end is the footer.
                position--;
            }
            if (position < mHeaderViews.size()) {
                return TYPE_HEADER_BASE + position;
            }
            position -= mHeaderViews.size();
            if (position >= mInner.getItemCount()) {
                return TYPE_FOOTER;
            }
            return mInner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            // Added rows have no id; only inner items report their adapter's id.
            int inner = position - getHeadersCount();
            if (inner >= 0 && inner < mInner.getItemCount()) {
                return mInner.getItemId(inner);
            }
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_REFRESH_HEADER) {
                view = mRefreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                view = mFootView;
            } else if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < mHeaderViews.size()) {
                view = mHeaderViews.get(viewType - TYPE_HEADER_BASE);
            } else {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            // Full-width row; set before layout so a staggered grid spans all columns.
            ViewGroup.LayoutParams old = view.getLayoutParams();
            // Keeps the view's own height, such as a fixed header height, and falls back to wrap
            // content when it has no params.
            int height = old != null ? old.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp =
                        new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                // Full span makes the row cover every column of a staggered grid.
                lp.setFullSpan(true);
                view.setLayoutParams(lp);
            } else {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            return new SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Added rows have nothing to bind; inner holders get the inner position.
            if (!(holder instanceof SimpleViewHolder)) {
                mInner.onBindViewHolder(holder, position - getHeadersCount());
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!(holder instanceof SimpleViewHolder)) {
                mInner.onBindViewHolder(holder, position - getHeadersCount(), payloads);
            }
        }
    }
}
