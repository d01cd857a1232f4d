/*
 * Binds GIF records to staggered grid cells for the lists in MainActivity and ContentActivity.
 * Each cell's image is half the screen width minus 10 pixels wide, with its height kept in the
 * GIF's aspect ratio, and shows the uri's "!gl" variant loaded through GlideHelper. Item ids are
 * positions. Click and long-click go to the listener held by BaseRecyclerAdapter, along with the
 * position and record.
 */
package com.seldarex.meme.ui.home;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.seldarex.meme.R;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.ui.widget.xrecyclerview.baseAdapter.BaseRecyclerAdapter;
import com.seldarex.meme.ui.widget.xrecyclerview.baseAdapter.BaseRecyclerViewHolder;
import com.seldarex.meme.utility.GlideHelper;
import com.seldarex.meme.utility.Helper;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MainAdapter extends BaseRecyclerAdapter<ApiCommon.ApiSearchGifs> {
    /**
     * Example: on a 1080-pixel screen each cell is 1080 / 2 - 10 = 530 pixels wide; integer
     * division drops any half pixel before the subtraction.
     */
    private int width = Helper.screenDisplaySize().width / 2 - 10;

    private Activity mActivity;

    public MainAdapter(Activity context, List<ApiCommon.ApiSearchGifs> datas) {
        super(context, datas);
        this.mActivity = context;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the position, so an id marks a slot in the list rather than a particular
        // GIF.
        return position;
    }

    @Override
    protected BaseRecyclerViewHolder onCreateViewHolderBase(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolderBase(BaseRecyclerViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        final ApiCommon.ApiSearchGifs gif = mDatas.get(position);
        holder.itemView.setTag("" + position);


        if (holder.mImageView.getWidth() != gif.width) {
            FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) holder.mImageView.getLayoutParams();//取控件ImageView当前的布局参数
            linearParams.width = width;
            // Same formula as the content header: a 530-pixel cell showing a 200×300 GIF gets 530
            // × 300 / 200 = 795 pixels.
            linearParams.height = (int) (width * gif.height * 1.0f / (gif.width * 1.0f));// 控件的高根据图片进行等比例设置
            holder.mImageView.setLayoutParams(linearParams);
        }

        holder.mImageView.setTag(gif.uri + "!gl");
        // Clearing the background first keeps a recycled cell from showing the previous record's
        // background while the new load runs.
        holder.mImageView.setBackground(null);
        if (holder.mImageView.getTag() != null) {
            if (holder.mImageView.getTag().equals(gif.uri + "!gl")) {

                GlideHelper.getInstance().loadGif(mActivity, gif.uri + "!gl", holder.mImageView);
            }
        }


        // Listeners are attached only if one was set before this bind; position and gif are
        // captured now, so they describe the cell as it was bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder.itemView, position, gif);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(viewHolder.itemView, position, gif);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Looks up the cell's views once per inflated cell; only mImageView is read by this adapter.
     */
    static class ViewHolder extends BaseRecyclerViewHolder {
        public GifImageView mImageView;
        public LinearLayout item_layout;
        public CardView mCard_view;

        public ViewHolder(View v) {
            super(v);
            mImageView = (GifImageView) v.findViewById(R.id.card_image);
            item_layout = (LinearLayout) v.findViewById(R.id.item_layout);
            mCard_view = (CardView) v.findViewById(R.id.card_view);
        }
    }

}
