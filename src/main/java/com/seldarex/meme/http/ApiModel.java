/*
 * Sends one REST call per instance through a Volley queue and turns the JSON reply into an
 * ApiCommon.ApiResponse for the caller. A subclass gives the path through url() and fills params,
 * files and headers through setParam and setFile. It then calls one of the get, post, put or
 * delete overloads, which records the calling screen or context as a weak reference and runs
 * request. request shows a progress HUD and builds the body: multipart when any file is set,
 * otherwise a URL-encoded form. The reply is parsed with Gson into the response class for that
 * method, and meta.code decides between the success listener and the failure listener. A code of
 * ERROR_DEPRECATED also shows an update dialog, at most once while a stored preference flag stays
 * false.
 */
package com.seldarex.meme.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.seldarex.meme.R;
import com.seldarex.meme.common.ActivityExt;
import com.seldarex.meme.common.FragmentExt;
import com.seldarex.meme.http.api.ApiCommon;
import com.seldarex.meme.model.AppContext;
import com.seldarex.meme.ui.widget.UpdateDialog;
import com.seldarex.meme.utility.Helper;
import com.seldarex.meme.utility.SpHelper;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Subclasses supply the endpoint path and may replace the four response classes. One instance
 * holds one request's parameters, files and headers, plus a weak link to whatever started the
 * call.
 */
public abstract class ApiModel {
    private static final String TAG = ApiModel.class.getSimpleName();
    /**
     * getBaseUrl picks one of these three roots from the app's net-private setting.
     */
    private static final String BASE_URL = "https://api.example";
    private static final String URL_VER = "/v1";
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * Milliseconds, passed to DefaultRetryPolicy as the socket timeout in request.
     */
    private static final int REQUEST_TIMEOUT = 10000;
    private static final String BASE_DEV_URL = "http://test.example";
    private static final String BASE_DEBUG = "http://test.example";

    /**
     * Compared against meta.code from the JSON body, not against the HTTP status line.
     */
    public static final int ERROR_DEPRECATED = 1002;
    public static final int ERROR_UNAUTHORIZED = 401;
    /**
     * The success value for meta.code in the body. Volley has already accepted the HTTP status by
     * the time this is checked.
     */
    public static final int HTTP_OK = 200;

    public boolean showWaiting = true;
    public boolean showErrMsg = true;
    /**
     * When true, getUrl puts URL_VER between the base and url(), e.g. base + "/v1" + path. When
     * false, the path follows the base directly.
     */
    protected boolean isRemoveV = true;

    /**
     * Values are a String or a List<String>, the only two types the encoders handle. The field is
     * read again when Volley asks for the body, so changing it after a call can change what is
     * sent.
     */
    public Map<String, Object> params = new HashMap<>();
    /**
     * Values are file paths, either one String or a List<String>. A single entry turns the whole
     * body into multipart.
     */
    public Map<String, Object> files = new HashMap<>();
    /**
     * Handed to Volley unchanged by getHeaders. The constructor seeds it with the user agent and
     * token.
     */
    public Map<String, String> headers = new HashMap<>();

    /**
     * At most one of these three is set after a call. getContext, showProgress and hideProgress
     * test them in the order activity, fragment, context.
     */
    private WeakReference<ActivityExt> mActivity;
    private WeakReference<Context> mContext;
    private WeakReference<FragmentExt> mFragment;

    private Gson gson = new Gson();
    /**
     * Gson parses each method's reply into these classes, and the result is cast to
     * ApiCommon.ApiResponse. A replacement must therefore be that class or a subclass.
     */
    protected Class getRspCls;
    protected Class postRspCls;
    protected Class putRspCls;
    protected Class deleteRspCls;

    /**
     * The path below the base URL and version. The default empty string addresses the root itself.
     */
    public String url() {
        return "";
    }

    /**
     * User agent and token are copied once here, so a token that changes later is not seen by an
     * instance that already exists.
     */
    public ApiModel() {
        headers.put("User-Agent", AppContext.getInstance().getCurApp().getUserAgent());
        headers.put("Token", AppContext.getInstance().getCurApp().getToken());
        getRspCls = ApiCommon.ApiResponse.class;
        postRspCls = ApiCommon.ApiResponse.class;
        putRspCls = ApiCommon.ApiResponse.class;
        deleteRspCls = ApiCommon.ApiResponse.class;
    }

    /**
     * Builds the full URL. For GET, each String param is URL-encoded and appended, e.g.
     * {"page":"2","q":"a b"} gives ...?page=2&q=a+b. The pairs come in HashMap iteration order,
     * not insertion order. Other methods return the URL without a query.
     */
    public String getUrl(int method) {
        String url = (isRemoveV) ? getBaseUrl() + getUrlVer() + url() : getBaseUrl() + url();
        switch (method) {
            case Request.Method.GET:
                int index = 0;
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object object = entry.getValue();
                    if (object instanceof String) {
                        String key = encode(entry.getKey());
                        String value = encode((String) entry.getValue());
                        if (key != null && value != null) {
                            // index counts only the pairs actually appended. A pair whose key or
                            // value fails to encode is skipped, and the first pair that succeeds
                            // still gets '?'.
                            if (index == 0) {
                                url += "?";
                            } else {
                                url += "&";
                            }
                            url = url + key + "=" + value;
                            index++;
                        }
                    } else if (object instanceof List) {
                    }
                }
                break;
        }
        return url;
    }

    /**
     * A null value removes the key so it is no longer sent. An empty or null key is ignored.
     */
    protected void setParam(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            if (value != null) {
                params.put(key, value);
            } else {
                params.remove(key);
            }
        }
    }

    /**
     * Stored as a String so it joins the query string and form body like any other text value.
     */
    protected void setParam(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            params.put(key, String.valueOf(value));
        }
    }

    /**
     * Each element is sent under the same key, e.g. tag=a&tag=b in a form body or repeated text
     * parts in multipart.
     */
    protected void setParam(String key, List<String> value) {
        if (!TextUtils.isEmpty(key)) {
            if (value != null) {
                params.put(key, value);
            } else {
                params.remove(key);
            }
        }
    }

    /**
     * The value is a local file path. The file is opened only when the multipart body is written.
     */
    protected void setFile(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            if (value != null) {
                files.put(key, value);
            } else {
                files.remove(key);
            }
        }
    }

    /**
     * Each path becomes its own file part under the same key.
     */
    protected void setFile(String key, List<String> value) {
        if (!TextUtils.isEmpty(key)) {
            if (value != null) {
                files.put(key, value);
            } else {
                files.remove(key);
            }
        }
    }

    /**
     * The activity overloads make the activity the only owner, so the HUD and toasts follow it. A
     * null activity sends nothing and calls no listener.
     */
    public void get(ActivityExt activity, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
            mFragment = null;
            mContext = null;
            request(Request.Method.GET, successListener, failureListener, tag);
        }
    }

    public void post(ActivityExt activity, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
            mFragment = null;
            mContext = null;
            request(Request.Method.POST, successListener, failureListener, tag);
        }
    }

    public void put(ActivityExt activity, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
            mFragment = null;
            mContext = null;
            request(Request.Method.PUT, successListener, failureListener, tag);
        }
    }

    public void delete(ActivityExt activity, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
            mFragment = null;
            mContext = null;
            request(Request.Method.DELETE, successListener, failureListener, tag);
        }
    }

    /**
     * The fragment variants work the same way. Context is taken from the fragment's ActivityExt,
     * and the HUD goes through the fragment.
     */
    public void get(FragmentExt fragment, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (fragment != null) {
            mFragment = new WeakReference<>(fragment);
            mActivity = null;
            mContext = null;
            request(Request.Method.GET, successListener, failureListener, tag);
        }
    }

    public void post(FragmentExt fragment, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (fragment != null) {
            mFragment = new WeakReference<>(fragment);
            mActivity = null;
            mContext = null;
            request(Request.Method.POST, successListener, failureListener, tag);
        }
    }

    public void put(FragmentExt fragment, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (fragment != null) {
            mFragment = new WeakReference<>(fragment);
            mActivity = null;
            mContext = null;
            request(Request.Method.PUT, successListener, failureListener, tag);
        }
    }

    public void delete(FragmentExt fragment, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (fragment != null) {
            mFragment = new WeakReference<>(fragment);
            mActivity = null;
            mContext = null;
            request(Request.Method.DELETE, successListener, failureListener, tag);
        }
    }

    /**
     * With a bare Context owner the request is sent and toasts can show, but showProgress and
     * hideProgress find no activity or fragment, so no HUD appears.
     */
    public void get(Context context, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (context != null) {
            mContext = new WeakReference<>(context);
            mActivity = null;
            mFragment = null;
            request(Request.Method.GET, successListener, failureListener, tag);
        }
    }

    public void post(Context context, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (context != null) {
            mContext = new WeakReference<>(context);
            mActivity = null;
            mFragment = null;
            request(Request.Method.POST, successListener, failureListener, tag);
        }
    }

    public void put(Context context, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (context != null) {
            mContext = new WeakReference<>(context);
            mActivity = null;
            mFragment = null;
            request(Request.Method.PUT, successListener, failureListener, tag);
        }
    }

    public void delete(Context context, SuccessListener successListener, FailureListener failureListener, String tag) {
        if (context != null) {
            mContext = new WeakReference<>(context);
            mActivity = null;
            mFragment = null;
            request(Request.Method.DELETE, successListener, failureListener, tag);
        }
    }

    /**
     * Builds the Volley StringRequest with anonymous listeners that read this instance's maps and
     * flags, sets its retry policy and queues it under the given tag.
     */
    private void request(final int method, final SuccessListener successListener, final FailureListener failureListener, String tag) {
        if (showWaiting) {
            showProgress();
        }

        Helper.logE(getClass().getName(), getUrl(method));

        // The multipart entity is built once, here, from the maps as they are now. FileBody reads
        // the file contents only when getBody writes the entity.
        final HttpEntity entity = buildMultiPartEntity();

        StringRequest req = new StringRequest(method, getUrl(method),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // For non-GET calls, the log line adds every param and file, because those
                        // values travel in the body and not in the URL.
                        if (method == Request.Method.GET) {
                            Helper.logE(TAG, getUrl(method));
                        } else {
                            String out = getUrl(method) + " " + getMethodStr(method);
                            Iterator it = params.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
                                String key = entry.getKey();
                                String value = entry.getValue().toString();
                                out += " " + key + ":" + value;
                            }
                            it = files.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
                                String key = entry.getKey();
                                String value = entry.getValue().toString();
                                out += " (file)" + key + ":" + value;
                            }
                            Helper.log(TAG, out);
                        }
                        Helper.logE(TAG, response);
                        // If the owner has been collected, the reply is dropped: no HUD change and
                        // no listener call.
                        if (getContext() != null) {
                            if (showWaiting) {
                                hideProgress();
                            }
                            // rsp stays null when Gson throws or the method is not one of the
                            // four, and the err_data branch below handles it.
                            ApiCommon.ApiResponse rsp = null;
                            try {
                                switch (method) {
                                    case Request.Method.GET:
                                        rsp = (ApiCommon.ApiResponse) gson.fromJson(response, getRspCls);
                                        break;
                                    case Request.Method.POST:
                                        rsp = (ApiCommon.ApiResponse) gson.fromJson(response, postRspCls);
                                        break;
                                    case Request.Method.PUT:
                                        rsp = (ApiCommon.ApiResponse) gson.fromJson(response, putRspCls);
                                        break;
                                    case Request.Method.DELETE:
                                        rsp = (ApiCommon.ApiResponse) gson.fromJson(response, deleteRspCls);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (rsp != null) {
                                // A reply without meta gets a fresh ApiMeta so the code checks
                                // below can read it. The outcome then depends on ApiMeta's default
                                // code.
                                if (rsp.meta == null) {
                                    rsp.meta = new ApiCommon.ApiMeta();
                                }
                                // Success needs the body's own code to equal 200. A 200 HTTP
                                // status with another meta.code goes to the failure path.
                                if (rsp.meta.code == HTTP_OK) {
                                    if (successListener != null) {
                                        successListener.onSuccess(rsp);
                                    }
                                } else {
                                    // The toast is skipped for ERROR_DEPRECATED because the update
                                    // dialog below carries the message. The failure listener is
                                    // still called first.
                                    if (showErrMsg && rsp.meta.code != ERROR_DEPRECATED) {
                                        Helper.showToast(getContext(), rsp.meta.message);
                                    }
                                    if (failureListener != null) {
                                        failureListener.onFailure(rsp.meta);
                                    }
                                    if (rsp.meta.code == ERROR_UNAUTHORIZED) {

                                    } else if (rsp.meta.code == ERROR_DEPRECATED) {
                                        // 当前版本废弃
                                        boolean showUpdate = SpHelper.getSharedPreferences(getContext(), "app").getBoolean("update", true);
                                        if (showUpdate) {
                                            // The same response text is parsed again as
                                            // ApiVersionResponse to reach data.version.android.
                                            // Its url, message and force fields configure the
                                            // UpdateDialog.
                                            ApiCommon.ApiVersionResponse errRsp = gson.fromJson(response, ApiCommon.ApiVersionResponse.class);
                                            ApiCommon.ApiVersionAndroid data = errRsp.data.version.android;
                                            UpdateDialog dialog = new UpdateDialog(getContext(), data.url, data.message, 0L, null, data.force);
                                            dialog.show();
                                            SpHelper.put(SpHelper.getSharedPreferences(getContext(), "app"), "update", false);
                                        }
                                    }
                                }
                            } else {
                                if (showWaiting) {
                                    hideProgress();
                                }
                                if (showErrMsg) {
                                    Helper.showToast(getContext(), R.string.err_data);
                                }
                                // A synthetic meta carries only the err_data text, so the listener
                                // gets the same message as the toast.
                                ApiCommon.ApiMeta meta = new ApiCommon.ApiMeta();
                                meta.message = getContext().getString(R.string.err_data);
                                if (failureListener != null) {
                                    failureListener.onFailure(meta);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers failures Volley reports itself, such as timeouts, no connection
                        // or a non-2xx HTTP status.
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        if (getContext() != null) {
                            if (showWaiting) {
                                hideProgress();
                            }
                            if (showErrMsg) {
                                Helper.showToast(getContext(), R.string.err_network);
                            }
                            // As in the parse-failure branch, the meta carries only the
                            // err_network message.
                            ApiCommon.ApiMeta meta = new ApiCommon.ApiMeta();
                            meta.message = getContext().getString(R.string.err_network);
                            if (failureListener != null) {
                                failureListener.onFailure(meta);
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body comes from the getBody override below, which does not use Volley's
                // parameter map.
                return null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            public Priority getPriority() {
                // HIGH makes Volley take this request ahead of NORMAL-priority ones waiting in the
                // same queue.
                return Priority.HIGH;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] bs;
                // With no files, params become a URL-encoded form body through encodeParameters.
                if (entity == null) {
                    bs = encodeParameters(params);
                } else {
                    // The whole multipart body, file contents included, is built in memory before
                    // it is sent.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        entity.writeTo(bos);
                    } catch (IOException e) {
                        Helper.log(TAG, e.toString());
                        // Volley hands this to the error listener instead of sending a cut body.
                        throw new AuthFailureError(e.toString());
                    }
                    bs = bos.toByteArray();
                }
                return bs;
            }

            @Override
            public String getBodyContentType() {
                String bs;
                if (entity == null) {
                    // This is Volley's default form content type, which matches the bytes from
                    // encodeParameters.
                    bs = super.getBodyContentType();
                } else {
                    // The value includes the multipart boundary. Because getBody writes the same
                    // entity, the header and the body agree.
                    bs = entity.getContentType().getValue();
                }
                return bs;
            }
        };

        // change default policy
        req.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, 1, 1.0f));

        HttpRequest.getInstance().addToRequestQueue(req, tag);
    }

    /**
     * Returns the first owner that is still reachable, in the order activity, fragment, context. A
     * fragment gives its ActivityExt, and null means no owner is left.
     */
    private Context getContext() {
        Context context = null;
        if (mActivity != null && mActivity.get() != null) {
            context = mActivity.get();
        } else if (mFragment != null && mFragment.get() != null) {
            context = mFragment.get().getActivityExt();
        } else if (mContext != null && mContext.get() != null) {
            context = mContext.get();
        }
        return context;
    }

    private void showProgress() {
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().showHudProgress();
        } else if (mFragment != null && mFragment.get() != null) {
            mFragment.get().showHudProgress();
        }
    }

    private void hideProgress() {
        if (mActivity != null && mActivity.get() != null) {
            mActivity.get().hideHud();
        } else if (mFragment != null && mFragment.get() != null) {
            mFragment.get().hideHud();
        }
    }

    /**
     * Uses form encoding, so a space becomes '+'. On an exception it returns null, which getUrl
     * treats as a pair to skip.
     */
    private String encode(String str) {
        String encode = null;
        try {
            encode = URLEncoder.encode(str, DEFAULT_PARAMS_ENCODING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * The net-private setting maps 0 to production, 1 to dev and 2 to debug. Any other value
     * returns null.
     */
    public static String getBaseUrl() {
        String url = null;
        switch (AppContext.getInstance().getCurApp().getNetPrivate()) {
            case 0:
                url = BASE_URL;
                break;
            case 1:
                url = BASE_DEV_URL;
                break;
            case 2:
                url = BASE_DEBUG;
                break;
        }
        return url;
    }

    public static String getUrlVer() {
        return URL_VER;
    }

    /**
     * Returns null when files is empty, and getBody and getBodyContentType then fall back to the
     * form body. Example: params {"name":"x"} with files {"avatar":"/a.jpg"} gives a UTF-8 text
     * part "name" and a file part "avatar".
     */
    protected HttpEntity buildMultiPartEntity() {
        HttpEntity entity;
        if (files.entrySet().size() > 0) {
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object object = entry.getValue();
                if (object instanceof String) {
                    entityBuilder.addTextBody(key, (String) object, ContentType.create("text/plain", MIME.UTF8_CHARSET));
                } else if (object instanceof List) {
                    for (String value : (List<String>) object) {
                        entityBuilder.addTextBody(key, value, ContentType.create("text/plain", MIME.UTF8_CHARSET));
                    }
                }
            }

            for (Map.Entry<String, Object> entry : files.entrySet()) {
                String key = entry.getKey();
                Object object = entry.getValue();
                if (object instanceof String) {
                    entityBuilder.addPart(key, new FileBody(new File((String) object)));
                } else if (object instanceof List) {
                    for (String value : (List<String>) object) {
                        entityBuilder.addPart(key, new FileBody(new File(value)));
                    }
                }
            }
            entity = entityBuilder.build();
        } else {
            entity = null;
        }
        return entity;
    }

    /**
     * Example: {"a":"1","t":["x","y"]} becomes "a=1&t=x&t=y&" in map order. UTF-8 is a charset
     * every Java platform must support, so the catch does not run for it.
     */
    private byte[] encodeParameters(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        byte[] bs = null;
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object object = entry.getValue();
                if (object instanceof String) {
                    sb.append(encode(key));
                    sb.append('=');
                    sb.append(encode((String) object));
                    sb.append('&');
                } else if (object instanceof List) {
                    for (String value : (List<String>) object) {
                        sb.append(encode(key));
                        sb.append('=');
                        sb.append(encode(value));
                        sb.append('&');
                    }
                }
            }
            bs = sb.toString().getBytes(DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException ignored) {
        }
        return bs;
    }

    /**
     * Used only in the response log. Methods other than the four give "-->".
     */
    private static String getMethodStr(int method) {
        String methodStr = "-->";
        switch (method) {
            case Request.Method.GET:
                methodStr = "GET";
                break;
            case Request.Method.POST:
                methodStr = "POST";
                break;
            case Request.Method.PUT:
                methodStr = "PUT";
                break;
            case Request.Method.DELETE:
                methodStr = "DELETE";
                break;
        }
        return methodStr;
    }

    /**
     * True for the two codes the response handler treats specially, unauthorized and deprecated.
     */
    public static boolean isSystemError(int code) {
        return code == ERROR_UNAUTHORIZED || code == ERROR_DEPRECATED;
    }

    public void setIsRemoveV(boolean isRemoveV) {
        this.isRemoveV = isRemoveV;
    }

    /**
     * Receives the parsed object, whose runtime type is the response class set for that method.
     * Callers may downcast it.
     */
    public interface SuccessListener {
        void onSuccess(ApiCommon.ApiResponse rsp);
    }

    /**
     * Receives the body's meta when the reply parsed. For parse or network failures it receives a
     * new meta that carries only a message.
     */
    public interface FailureListener {
        void onFailure(ApiCommon.ApiMeta meta);
    }
}
