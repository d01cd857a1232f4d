/*
 * Shows one GIF full width above a two-column grid of related GIFs, and offers share, save and
 * report actions for it. The GIF record starts as JSON in an intent extra and lives in gifs.
 * onAfterCreate and onNewIntent fill it from the intent, initData swaps in the server's copy, and
 * the share, save and report paths read its uid and uri. A share runs from the click handler to
 * SnsUtils.share, which builds snsObj, then through a shareTo method to saveGif. saveGif's
 * callback puts the local path on snsObj, hands it to the platform object and requests a share
 * count. pathGif caches the saved file until a new intent clears it.
 */
package com.seldarex.meme.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldarex.meme.R;
import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.http.ApiModel;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.http.api.ApiGetgifs;
import com.seldarex.meme.sns.SnsObj;
import com.seldarex.meme.sns.SnsQQ;
import com.seldarex.meme.sns.SnsUtils;
import com.seldarex.meme.sns.SnsWeibo;
import com.seldarex.meme.sns.SnsWx;
import com.seldarex.meme.ui.widget.ViewHolder;
import com.seldarex.meme.ui.widget.xrecyclerview.XRecyclerView;
import com.seldarex.meme.ui.widget.xrecyclerview.baseAdapter.BaseRecyclerAdapter;
import com.seldarex.meme.utility.FileHelper;
import com.seldarex.meme.utility.GlideHelper;
import com.seldarex.meme.utility.Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Expects the GIFJSON extra to hold an ApiCommon.ApiSearchGifs object as JSON, with uri, width,
 * height and uid, since all four are read during creation.
 */
public class ContentActivity extends ActivityExt implements View.OnClickListener {
    /**
     * Intent extra key that push writes and getIntent reads; both sides must use this one
     * constant.
     */
    private static final String GIFJSON = "gifJsonContent";

    private GifImageView mImageView;
    private XRecyclerView mRecyclerView;
    private MainAdapter mAdapter;
    //view
    private ViewHolder view;
    /**
     * Screen width in pixels, read once when the activity object is built; the header image is
     * stretched to it.
     */
    private int width = Helper.screenDisplaySize().width;
    private GifDrawable gifDrawable;
    private ApiCommon.ApiSearchGifs gifs;
    private SnsWeibo snsWeibo;
    private SnsQQ snsQQ;
    private SnsWx snsWx;
    private SnsObj snsObj;
    /**
     * Local file path of the last saved GIF; saveGif downloads again whenever this is null or
     * empty, and onNewIntent resets it.
     */
    private String pathGif = null;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_recycler);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // gifs must be set first, since both the log call and initFindViewById dereference it;
        // an intent without the extra leaves gifs null here.
        getIntent(getIntent());
        Helper.logE(getSimpleName(), gifs.uri);
        // The three platform share objects are built once per activity instance and reused by
        // every later share click.
        snsWeibo = new SnsWeibo(getActivity());

        snsQQ = new SnsQQ(getActivity());
        snsWx = new SnsWx(getActivity());
        initFindViewById();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pathGif = null;
        getIntent(intent);
        getImageGif();
        initData(gifs.uid);//获取推荐列表
    }

    private void getIntent(Intent intent) {
        // Parses the extra with Gson only when it is non-empty; otherwise gifs keeps whatever
        // value it already had.
        String json = intent.getStringExtra(GIFJSON);
        if (!TextUtils.isEmpty(json)) {
            gifs = new Gson().fromJson(json, ApiCommon.ApiSearchGifs.class);
        }
    }

    private void initFindViewById() {
        // The header layout is inflated on its own, and initData later attaches its root as the
        // recycler's header view, so header views are looked up through this holder rather than
        // the activity.
        view = new ViewHolder(getActivity(), R.layout.activity_content);
        mImageView = (GifImageView) view.findViewById(R.id.content_img);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();//取控件ImageView当前的布局参数
        linearParams.width = width;// 控件的宽设为屏幕宽度
        // Example: a 1080-pixel screen and a 400×300 GIF give 1080 × 300 / 400 = 810 pixels; the
        // float factors keep the division from truncating as integer math would.
        linearParams.height = (int) (width * gifs.height * 1.0f / (gifs.width * 1.0f));// 控件的高根据图片进行等比例设置
        mImageView.setLayoutParams(linearParams);
        getImageGif();

        view.findViewById(R.id.icon_weixin_img).setOnClickListener(this);
        view.findViewById(R.id.icon_qq_img).setOnClickListener(this);
        view.findViewById(R.id.icon_weibo_img).setOnClickListener(this);
        view.findViewById(R.id.icon_download_img).setOnClickListener(this);
        view.findViewById(R.id.icon_jubao_img).setOnClickListener(this);

        // back_title lives in the activity layout, so it is found through the activity, not the
        // header holder.
        findViewById(R.id.back_title).setOnClickListener(this);


        mRecyclerView = (XRecyclerView) findViewById(R.id.my_recycler_view);
        // Two vertical staggered columns; the setOrientation call that follows sets the same
        // vertical value again.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(-1);
        mRecyclerView.setLoadingMoreProgressStyle(-1);
        // With pull-to-refresh off, the list changes only through initData, called at creation and
        // from onNewIntent.
        mRecyclerView.setPullRefreshEnabled(false);

        initData(gifs.uid);//获取推荐列表
    }


    //获取gif 图片
    private void getImageGif() {
        // Both requests target mImageView: first the uri with the "!gl" suffix, then the plain
        // uri.
        GlideHelper.getInstance().loadGif(getActivity(), gifs.uri + "!gl", mImageView);
        //高清
        GlideHelper.getInstance().loadGif(getActivity(), gifs.uri, mImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_weixin_img://微信
                Helper.showToast(getActivity(), "微信");
                // Each share path takes its frame from the view's background rather than its image
                // drawable; when the background is null the click only shows the toast.
                gifDrawable = (GifDrawable) mImageView.getBackground();
                if (gifDrawable != null) {
                    // WeChat gets a 50×50 thumbnail cut from the current frame for both image
                    // arguments, while QQ and Weibo get the full current frame.
                    Bitmap thumbImage = ThumbnailUtils.extractThumbnail(gifDrawable.getCurrentFrame(), 50, 50);
                    snsObj = SnsUtils.share(gifs, thumbImage, thumbImage);
                    shareToWx();
                }
                break;
            case R.id.icon_qq_img://qq
                Helper.showToast(getActivity(), "QQ");
                gifDrawable = (GifDrawable) mImageView.getBackground();
                if (gifDrawable != null) {
                    snsObj = SnsUtils.share(gifs, gifDrawable.getCurrentFrame(), gifDrawable.getCurrentFrame());
                    shareToQQ();
                }

                break;
            case R.id.icon_weibo_img://微博
                Helper.showToast(getActivity(), "新浪微博");
                gifDrawable = (GifDrawable) mImageView.getBackground();
                if (gifDrawable != null) {
                    snsObj = SnsUtils.share(gifs, gifDrawable.getCurrentFrame(), gifDrawable.getCurrentFrame());
                    shareToWeibo();


                }
                break;
            case R.id.icon_download_img://下载
                Helper.showToast(getActivity(), "下载中...");
                // The download saves the plain uri, without the "!gl" suffix that shares use. Once
                // any save has set pathGif, later taps just show that cached path, whichever
                // variant it holds.
                if (pathGif == null) {
                    saveGif(null, gifs.uri);
                } else {
                    Helper.showToast(getActivity(), "路径：" + pathGif);
                }

                // The photo gallery share count is requested on every click, whether or not a
                // download started.
                requestShares(ApiCommon.PLATFORM_INT_PHOTOGALLERY);

                break;
            case R.id.icon_jubao_img://举报
                // Opens the report category picker; the report itself is posted from the dialog's
                // item callback.
                onMore();
                break;
            case R.id.back_title://退出
                finish();
                break;

        }
    }

    //刷新列表
    private void initData(String gif_Uid) {
        // Fetches the server's record for gif_Uid together with its related GIFs, with the waiting
        // indicator shown.
        ApiGetgifs api = new ApiGetgifs(ApiGetgifs.APIGETGIFS_MESSAGE);
        api.showWaiting = true;
        api.setGif_uid(gif_Uid);

        api.get(getActivity(), new ApiModel.SuccessListener() {
            @Override
            public void onSuccess(ApiCommon.ApiResponse response) {
                ApiCommon.ApiGetGifsResponse rsp = (ApiCommon.ApiGetGifsResponse) response;
                // From here on, shares and reports use the server's record rather than the JSON
                // that came in the intent.
                gifs = rsp.data.gif;
                // The first response builds the adapter and attaches the header view once. Later
                // responses, after onNewIntent, reload the header image from the new record, pass
                // the related items to addItemTop and scroll back to the header.
                if (mAdapter == null) {
                    mAdapter = new MainAdapter(getActivity(), rsp.data.related_gifs);
                    mRecyclerView.setAdapter(mAdapter);
                    mRecyclerView.addHeaderView(view.getView());//添加头部view
                } else {
                    GlideHelper.getInstance().loadGif(getActivity(), rsp.data.gif.uri, mImageView);
                    mAdapter.addItemTop(rsp.data.related_gifs);
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(0);
                }

                // The listener is set again on every response; a tap turns the related record back
                // into JSON and opens it through push.
                mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ApiCommon.ApiSearchGifs>() {
                    @Override
                    public void onItemClick(View view, int position, ApiCommon.ApiSearchGifs model) {
                        ContentActivity.push(getActivity(), new Gson().toJson(model));
                    }

                    @Override
                    public void onItemLongClick(View view, int position, ApiCommon.ApiSearchGifs model) {

                    }
                });
            }
        }, null, getSimpleName());
    }

    //菜单举报
    private void onMore() {
        // The order of these entries fixes the type sent: the dialog callback maps index 0 to 4 to
        // types 1 to 5, so reordering or inserting strings changes which type is reported.
        CharSequence[] items = new CharSequence[]{
                getActivity().getString(R.string.abuses_type_offence),
                getActivity().getString(R.string.abuses_type_violence),
                getActivity().getString(R.string.abuses_type_ads),
                getActivity().getString(R.string.abuses_type_wfgd),
                getActivity().getString(R.string.abuses_type_cheat),
                getActivity().getString(R.string.abuses_type_others)
        };

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //"其他"类型为 9，其余按顺序从 1 开始
                        int atype = (which == 5) ? ApiCommon.ABUSES_TYPE_OTHERS : which + 1;
                        reportGif(atype);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //举报
    private void reportGif(int atype) {
        // Posts the chosen type for the uid of the GIF now shown, with no success or failure
        // listener, so this screen never reports the outcome.
        ApiGetgifs api = new ApiGetgifs(ApiGetgifs.APIGETGIFS_REPORT);
        api.setGif_uid(gifs.uid);
        api.setAtype(atype);
        api.post(getActivity(), null, null, getSimpleName());
    }


    //分享到qq
    private void shareToQQ() {
        // The share object's url is set to the local file path before handing it to QQ, and the QQ
        // share count is requested only once a path exists.
        saveGif(new SaveGifBitmap() {
            @Override
            public void onSuccess(String path) {
                snsObj.setUrl(path);
                snsQQ.shareGif(snsObj);
                requestShares(ApiCommon.PLATFORM_INT_QQ);
            }
        });
    }

    //分享到Weibo
    private void shareToWeibo() {
        // Same save-then-share flow as shareToQQ, counted under the Weibo platform.
        saveGif(new SaveGifBitmap() {
            @Override
            public void onSuccess(String path) {
                snsObj.setUrl(path);
                snsWeibo.shareGif(snsObj);
                requestShares(ApiCommon.PLATFORM_INT_WEIBO);
            }
        });
    }

    //分享到wx
    private void shareToWx() {
        // Same flow for WeChat, using the snsObj built with the 50×50 thumbnail in onClick.
        saveGif(new SaveGifBitmap() {
            @Override
            public void onSuccess(String path) {
                snsObj.setUrl(path);
                snsWx.shareGif(snsObj);
                requestShares(ApiCommon.PLATFORM_INT_WX);
            }
        });
    }

    /**
     * Callback for saveGif, run with the local file path either at once when pathGif is cached or
     * after Glide delivers the bytes and they are written.
     */
    interface SaveGifBitmap {
        void onSuccess(String path);
    }


    private void requestShares(int platform) {
        // Requests a share count for the current gifs uid on the given platform; the tag string is
        // passed through to SnsUtils.
        SnsUtils.requestShares(getActivity(), gifs.uid, platform, "SnsDialog");
    }


    private void saveGif(SaveGifBitmap saveGifBitmap) {
        // Shares save the "!gl" variant of the uri.
        saveGif(saveGifBitmap, gifs.uri + "!gl");
    }


    //保存 Gif 到本地
    private void saveGif(SaveGifBitmap saveGifBitmap, String url) {
        // A cached pathGif skips the download entirely, even when url differs from the one that
        // produced the file.
        if (TextUtils.isEmpty(pathGif)) {
            Glide.with(getActivity())
                    .load(url)
                    .asGif()
                    .toBytes()
                    .into(new SimpleTarget<byte[]>(250, 250) {
                        @Override
                        public void onResourceReady(byte[] data, GlideAnimation anim) {
                            try {
                                // Each save gets a fresh name built from the current time in
                                // milliseconds, so a new save never reuses an older file's name.
                                pathGif = FileHelper.getDir(getActivity()) + "/meme_" + System.currentTimeMillis() + ".gif";
                                if (!FileHelper.drawableTofile(data, pathGif)) {
                                    // Nothing is kept, so the next tap tries again.
                                    pathGif = null;
                                    Helper.showToast(getActivity(), "保存失败");
                                    return;
                                }
                                if (saveGifBitmap != null) {
                                    // Share paths pass a callback that carries on with the path;
                                    // the download button passes null, which only shows the path.
                                    saveGifBitmap.onSuccess(pathGif);
                                } else {
                                    Helper.showToast(getActivity(), "路径：" + pathGif);
                                }
                            } catch (Exception e) {
                                // Exceptions from building the path, writing the file or running
                                // the callback are printed and otherwise ignored.
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            if (saveGifBitmap != null) {
                // With a cached path the callback runs synchronously, before saveGif returns.
                saveGifBitmap.onSuccess(pathGif);
            }
        }
    }


    /**
     * Callers pass the GIF as JSON, which getIntent parses back into gifs; both MainActivity and
     * this activity's related items open screens this way.
     */
    public static void push(Activity activity, String json) {
        Intent intent = new Intent(activity, ContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(GIFJSON, json);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
