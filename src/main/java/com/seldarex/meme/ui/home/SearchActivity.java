/*
 * Shows a two-column staggered grid of GIF search results for the query passed in the launching
 * intent, fetched page by page through ApiSearchGifs. onAfterCreate reads the query, sets up the
 * views in init and loads the first page. Pull-to-refresh reloads from offset 0, and load-more
 * asks for the next offset, which it works out from the last response held in resData. Each
 * successful response creates the adapter, replaces its items or appends to them, and
 * completeUpdate then stops the matching refresh or load-more indicator. Tapping an item turns it
 * into JSON with Gson and opens ContentActivity.
 */
package com.seldarex.meme.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldarex.meme.R;
import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.http.ApiModel;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.http.api.ApiSearchGifs;
import com.seldarex.meme.ui.widget.xrecyclerview.XRecyclerView;
import com.seldarex.meme.ui.widget.xrecyclerview.baseAdapter.BaseRecyclerAdapter;
import com.seldarex.meme.utility.Helper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class SearchActivity extends ActivityExt  implements View.OnClickListener  {

    /**
     * Intent extra key under which push stores the search text and onAfterCreate reads it back.
     */
    private final static String CONTENT_KEY = "CONTENT_KEY";

    private LinearLayout search_layout;
    private TextView home_title;
    private TextView back_title;

    private XRecyclerView mRecyclerView;
    private MainAdapter mAdapter;
    /**
     * Most recent page returned by the search call; onLoadMore works out the next offset from it,
     * so a first load must have succeeded before paging.
     */
    private ApiCommon.ApiSearchGifsResponse resData;
    /**
     * The search query, also shown as the screen title.
     */
    private String content;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // The query must be read before init, because init puts it in the title.
        content = getIntent().getStringExtra(CONTENT_KEY);
        init();
        // The first load starts at offset 0, so the success callback creates the adapter.
        searchData(content, 0);
    }

    private void init(){
        back_title = (TextView) findViewById(R.id.back_title);
        back_title.setOnClickListener(this);

        home_title = (TextView) findViewById(R.id.home_title);
        home_title.setText(content);

        // The search bar of the shared layout is hidden on this screen.
        findViewById(R.id.search_layout).setVisibility(View.GONE);

        mRecyclerView = (XRecyclerView) findViewById(R.id.my_recycler_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(-1); //重置ProgressView的样式
        mRecyclerView.setLoadingMoreProgressStyle(-1);//加载更多设置样式
        mRecyclerView.setPullRefreshEnabled(true);//设置是否可以下拉刷新
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                searchData(content,0);

            }

            @Override
            public void onLoadMore() {
                // The next page begins right after the items already held: a response with offset
                // 20 and 20 items requests offset 40.
                searchData(content,resData.data.gifs.offset + resData.data.gifs.items.size());
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Image requests resume once scrolling stops and pause while the user drags or the
                // list settles, so images are not fetched for rows that only pass by.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(getActivity()).resumeRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(getActivity()).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_title:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Requests one page of results for query, starting at offset. offset is final because both
     * callbacks use it, to choose between replacing and appending and to stop the right indicator.
     */
    public void searchData(String query,final int offset) {
        ApiSearchGifs api = new ApiSearchGifs();
        api.setOffset(offset);
        api.setQuery(query);
        api.get(getActivity(), new ApiModel.SuccessListener() {
            @Override
            public void onSuccess(ApiCommon.ApiResponse response) {
                resData = (ApiCommon.ApiSearchGifsResponse) response;
                // Only a first load, offset 0 with no adapter yet, builds the adapter; later loads
                // reuse it.
                if (mAdapter == null && offset == 0) {
                    mAdapter = new MainAdapter(getActivity(), resData.data.gifs.items);
                    mRecyclerView.setAdapter(mAdapter);
                } else if (mAdapter != null) {
                    // A refresh clears the list and puts the new page at the top; any other offset
                    // appends the page after the items already shown.
                    if (offset == 0) {
                        mAdapter.clear();
                        mAdapter.addItemTop(resData.data.gifs.items);
                    } else {
                        mAdapter.addItemLast(resData.data.gifs.items);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                mAdapter.notifyDataSetChanged();
                // The listener is set again on every success and replaces the previous one on the
                // same adapter.
                mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ApiCommon.ApiSearchGifs>() {
                    @Override
                    public void onItemClick(View view, int position, ApiCommon.ApiSearchGifs model) {
                        // The tapped item goes to the next screen as a JSON string.
                        ContentActivity.push(getActivity(), new Gson().toJson(model));
                    }

                    @Override
                    public void onItemLongClick(View view, int position, ApiCommon.ApiSearchGifs model) {

                    }
                });

                // completeUpdate runs on both success and failure, so the indicator stops after
                // every request that returns.
                completeUpdate(offset);
            }
        }, new ApiModel.FailureListener() {
            @Override
            public void onFailure(ApiCommon.ApiMeta meta) {
                Helper.logE(getSimpleName(),"onFailure");
                completeUpdate(offset);
            }
        }, getSimpleName());
    }

    /**
     * Offset 0 ends the pull-to-refresh indicator; any other offset ends the load-more indicator.
     */
    private void completeUpdate(int offset) {
        if (offset == 0) {
            mRecyclerView.refreshComplete();
        } else {
            mRecyclerView.loadMoreComplete();
        }
    }

    /**
     * Starts this screen from activity, with content as the search query.
     */
    public static void push(Activity activity,String content){
        Intent intent = new Intent(activity,SearchActivity.class);
        intent.putExtra(CONTENT_KEY,content);
        activity.startActivity(intent);
    }
}
