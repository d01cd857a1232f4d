/*
 * Home screen with a search box and a two-column staggered grid of GIFs loaded page by page from
 * ApiSearchGifs. Non-empty queries are handed to SearchActivity. initData(offset) does all the
 * loading: offset 0 is the first load or a pull-to-refresh, and any other offset appends a page.
 * completeUpdate then ends the matching XRecyclerView spinner, whether the request succeeded or
 * failed. resData keeps the latest response, and onLoadMore works out the next offset from it. At
 * creation the screen also asks the server for the latest version and shows an UpdateDialog when
 * that version is newer than the installed one.
 */
package com.seldarex.meme.ui.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldarex.meme.R;
import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.http.ApiModel;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.http.api.ApiSearchGifs;
import com.seldarex.meme.http.api.ApiVersion;
import com.seldarex.meme.model.AppContext;
import com.seldarex.meme.ui.widget.UpdateDialog;
import com.seldarex.meme.ui.widget.xrecyclerview.XRecyclerView;
import com.seldarex.meme.ui.widget.xrecyclerview.baseAdapter.BaseRecyclerAdapter;
import com.seldarex.meme.utility.Helper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

/**
 * * 主流界面
 */

public class MainActivity extends ActivityExt implements View.OnClickListener {

    private XRecyclerView mRecyclerView;
    private MainAdapter mAdapter;
    private EditText search_edit;
    private ImageView search_img;
    private TextView back_title;
    private TextView home_title;

    private ApiCommon.ApiSearchGifsResponse resData;    //返回包数据

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        init();
        setIsHome(true);
        // The back button is hidden rather than removed, so it keeps its click listener but takes
        // no taps while invisible.
        back_title.setVisibility(View.INVISIBLE);
        // First page at offset 0, which also creates the adapter; the version check is started
        // right after without waiting for it.
        initData(0);
        requestVersion();
    }

    private void init() {
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_edit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        search_edit.setOnEditorActionListener(new SearchActionListener());
        search_img = (ImageView) findViewById(R.id.search_img);
        search_img.setOnClickListener(this);
        back_title = (TextView) findViewById(R.id.back_title);
        back_title.setOnClickListener(this);
        home_title = (TextView) findViewById(R.id.home_title);

        mRecyclerView = (XRecyclerView) findViewById(R.id.my_recycler_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(-1);
        mRecyclerView.setLoadingMoreProgressStyle(-1);
        // Pull-to-refresh and load-more both go through initData, with offset 0 and with the next
        // offset respectively.
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                initData(0);
            }

            // Example: if the last response had offset 20 and 10 items, the next request asks for
            // offset 30.
            @Override
            public void onLoadMore() {
                // Paging asks for the window after the most recent response's; resData is null
                // until a request succeeds, so loading more before then throws.
                initData(resData.data.gifs.offset + resData.data.gifs.items.size());//加载更多
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滚动时暂停图片加载，静止后恢复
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
            case R.id.search_img:
                search();
                break;

        }
    }

    class SearchActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after search().
            return false;
        }
    }

    private void search() {
        // Empty text only shows a toast. Otherwise the keyboard is hidden and the box cleared
        // before SearchActivity opens, so coming back here shows an empty box.
        String query = search_edit.getText().toString();
        if (TextUtils.isEmpty(query)) {
            Helper.showToast(getActivity(), "内容不能为空");
        } else {
            Helper.hideSoftInput(getActivity(), search_edit);
            search_edit.setText("");
            SearchActivity.push(getActivity(), query);
        }
    }


    public void initData(final int offset) {
        ApiSearchGifs api = new ApiSearchGifs();
        api.setOffset(offset);
        api.get(getActivity(), new ApiModel.SuccessListener() {
            @Override
            public void onSuccess(ApiCommon.ApiResponse response) {
                MainActivity.this.resData = (ApiCommon.ApiSearchGifsResponse) response;
                // Only an offset-0 page creates the adapter; once it exists, offset 0 replaces the
                // items and any other offset goes to addItemLast.
                if (mAdapter == null && offset == 0) {
                    mAdapter = new MainAdapter(MainActivity.this.getActivity(), resData.data.gifs.items);
                    mRecyclerView.setAdapter(mAdapter);
                } else if (mAdapter != null) {
                    if (offset == 0) {
                        // Refresh results replace the existing items.
                        mAdapter.clear();
                        mAdapter.addItemTop(resData.data.gifs.items);
                    } else {
                        mAdapter.addItemLast(resData.data.gifs.items);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // The item click listener is attached again after every successful load; a tap
                // turns the record into JSON and opens ContentActivity with it.
                mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ApiCommon.ApiSearchGifs>() {
                    @Override
                    public void onItemClick(View view, int position, ApiCommon.ApiSearchGifs data) {
                        ContentActivity.push(MainActivity.this.getActivity(), new Gson().toJson(data));
                    }

                    @Override
                    public void onItemLongClick(View view, int position, ApiCommon.ApiSearchGifs data) {

                    }
                });
                completeUpdate(offset);
            }
        }, new ApiModel.FailureListener() {
            @Override
            public void onFailure(ApiCommon.ApiMeta meta) {
                Helper.logE(getSimpleName(), "onFailure");
                // Failure also ends the spinner, so a failed refresh or load-more does not leave
                // XRecyclerView stuck in its loading state.
                completeUpdate(offset);
            }
        }, getSimpleName());

    }

    private void completeUpdate(int offset) {
        // Offset 0 ends the refresh header and any other offset ends the load-more footer,
        // matching how initData was called.
        if (offset == 0)
            mRecyclerView.refreshComplete();
        else
            mRecyclerView.loadMoreComplete();
    }


    private void requestVersion() {
        ApiVersion api = new ApiVersion();
        // The version check runs silently, with no waiting indicator, no error message and no
        // failure listener.
        api.showWaiting = false;
        api.showErrMsg = false;
        api.get(this, new ApiModel.SuccessListener() {
            @Override
            public void onSuccess(ApiCommon.ApiResponse response) {
                ApiCommon.ApiVersionResponse rsp = (ApiCommon.ApiVersionResponse) response;
                if (rsp.data.version != null) {
                    ApiCommon.ApiVersionAndroid version = rsp.data.version.android;
                    if (version != null) {
                        String curVersion = AppContext.getInstance().getCurApp().getVersion();
                        // The dialog appears only when Helper.versionCompare returns a positive
                        // value for the server version against the installed one; zero or negative
                        // shows nothing.
                        if (Helper.versionCompare(version.version, curVersion) > 0) {
                            // Passes the download URL, description and force flag from the
                            // response; the fourth and fifth arguments are fixed at 0L and null.
                            UpdateDialog dialog = new UpdateDialog(MainActivity.this.getActivity(),
                                    version.url,
                                    version.description,
                                    0L,
                                    null,
                                    version.force);
                            dialog.show();
                        }
                    }
                }
            }
        }, null, getSimpleName());
    }

}
