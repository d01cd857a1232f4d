/*
 * Dialog that shows update notes and file size and, when the user confirms, downloads an APK on a
 * background thread, then opens it with the package installer. The file is kept in the app cache
 * directory under a name made from an MD5 hash of the URL: a ".tmp" file collects the bytes, is
 * resumed with an HTTP Range request and is then renamed to ".apk". When an expected MD5 is given,
 * a cached or finished file must match it. The thread reports progress, completion and failure as
 * mHandler messages, which update the button text, start the installer or delete the partial file;
 * both endings save the update flag and dismiss.
 */
package com.seldarex.meme.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldarex.meme.R;
import com.seldarex.meme.utility.FileHelper;
import com.seldarex.meme.utility.Helper;
import com.seldarex.meme.utility.SpHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * update info dialog
 *
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {

    /**
     * Message codes the download thread posts to mHandler; a progress message carries its
     * percentage in arg1, with -1 meaning the total size is unknown.
     */
    private static final int MESSAGE_PROGRESS = 1;
    private static final int MESSAGE_DOWNLOAD_COMPLETE = 2;
    private static final int MESSAGE_DOWNLOAD_FAILED = -1;

    private Button cancelBtn;
    private Button downLoadBtn;
    private Button downLoadingBtn;

    private String url;
    private String info;
    private long size;
    private String md5;
    /**
     * A value of 1 hides the cancel button, so the user can only download.
     */
    private int force;

    /**
     * Set by the dialog's cancel listener and checked by the download loop, which then stops
     * writing and skips the rename.
     */
    private boolean canceled;
    /**
     * Set by the download thread and read by the handler to find the finished APK.
     */
    private File baseDirectory;
    /**
     * The partial download file, which the failure handler deletes.
     */
    private File tempFile;

    /**
     * Keeps the download button from starting a second thread while a download is running.
     */
    private boolean isDownloading = false;
    public UpdateDialog(Context context,String url, String info,long size,String md5,int force) {
        super(context, R.style.smiley_dialog);
        this.isDownloading = false;
        this.url = url;
        this.info = info;
        this.size = size;
        this.md5 = md5;
        this.force = force;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Back presses do not close the dialog; only its buttons or a dismiss call do.
        setCancelable(false);

        View updateView = LayoutInflater.from(getContext()).inflate(R.layout.update_info_dialog, null);
        TextView updateInfoTv = (TextView) updateView.findViewById(R.id.update_info_view);
        updateInfoTv.setText(info);


        TextView fileSizeInfoTv = (TextView) updateView.findViewById(R.id.update_file_size_view);
        // A size of zero or less hides the size label.
        fileSizeInfoTv.setVisibility(size > 0 ? View.VISIBLE:View.GONE);
        fileSizeInfoTv.setText(getFileSizeString(size));

        downLoadBtn = (Button)updateView.findViewById(R.id.update_download_btn);
        downLoadBtn.setOnClickListener(this);

        downLoadingBtn = (Button)updateView.findViewById(R.id.update_downloading_btn);
        // The progress button stays hidden and disabled until a download starts, and then shows
        // the progress text.
        downLoadingBtn.setVisibility(View.GONE);
        downLoadingBtn.setEnabled(false);
        downLoadingBtn.setOnClickListener(this);

        cancelBtn = (Button)updateView.findViewById(R.id.update_cancel_btn);
        cancelBtn.setOnClickListener(this);

        if(force == 1){
            cancelBtn.setVisibility(View.GONE);
        }

        // The dialog is the screen width less 40dp.
        int width = Helper.screenDisplaySize(getContext()).width - Helper.dpToPx(getContext(),40.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(updateView, lp);

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
            }
        });

    }

    /**
     * Sizes of 1 MiB and up are shown in megabytes, cut to one digit after the decimal point with
     * no rounding; smaller sizes are whole kilobytes from integer division. For example, 1572864
     * gives "1.5M", 2000000 (1.907…) gives "1.9M" and 1500 gives "1K".
     */
    private String getFileSizeString(long size) {
        if (size >= 1024 * 1024) {
            float bytes = size / (float) (1024 * 1024);
            String s = Float.toString(bytes);
            StringBuilder builder = new StringBuilder();
            boolean findDot = false;
            // Copies characters up to and including the first digit after the dot, then stops.
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                builder.append(ch);
                if (findDot) {
                    break;
                }

                if (ch == '.') {
                    findDot = true;
                }
            }

            return builder.toString() + "M";
        }

        return size / 1024 + "K";
    }

    /**
     * Created on the thread that builds the dialog, so handleMessage runs there and can change
     * views, while the download thread only posts messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_PROGRESS) {
                String text = "正在下载安装包...";
                // A negative percentage leaves only the label, for downloads whose length is
                // unknown.
                if (msg.arg1 >= 0) {
                    text = text + msg.arg1 + "%";
                }
                downLoadingBtn.setText(text);
            } else if (msg.what == MESSAGE_DOWNLOAD_COMPLETE) {
                // Uses the same hashed name the download thread renamed the file to.
                File apkFile = new File(baseDirectory, convertFilePath(url) + ".apk");

                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Intent.ACTION_VIEW);
                // Opens the APK through a file URI with the package-archive type;
                // FLAG_ACTIVITY_NEW_TASK lets the dialog's context start the activity even when
                // that context is not an activity.
                i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
                getContext().startActivity(i);

                isDownloading = false;
                // Completion and failure both set the update flag to true and close the dialog.
                setUpdate(true);
                dismiss();
            } else if (msg.what == MESSAGE_DOWNLOAD_FAILED) {
                // Only the partial file is removed here; a failed checksum has already deleted the
                // renamed APK before this message.
                if (tempFile != null) {
                    tempFile.delete();
                }
                isDownloading = false;
                setUpdate(true);
                dismiss();
                Toast.makeText(getContext(),"下载失败",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Hashes the file in 1 KB chunks and returns the digest as 32 lowercase hex characters. A
     * missing file or a read error gives the fixed fallback string instead, and callers compare
     * that string the same way as a digest.
     */
    private String getMD5CheckString(File apkFile) {
        try {
            if ( apkFile.exists() )
            {
                MessageDigest md = MessageDigest.getInstance("MD5");
                FileInputStream fStream = new FileInputStream(apkFile);
                byte[] buffer = new byte[1024];
                int length = -1;
                while ( (length = fStream.read(buffer)) != -1)
                {
                    md.update(buffer, 0, length);
                }
                fStream.close();

                StringBuffer buf = new StringBuffer();
                byte[] b = md.digest();
                for ( int offset = 0; offset < b.length; offset++ )
                {
                    // Java bytes are signed, so negative values are shifted into 0–255, and values
                    // below 16 get a leading zero so each byte gives two hex digits: -1 becomes
                    // "ff" and 10 becomes "0a".
                    int i = b[offset];
                    if ( i < 0 )
                        i += 256;
                    if ( i < 16 )
                        buf.append("0");
                    buf.append(Integer.toHexString(i));
                }
                return buf.toString();
            }
        } catch ( Exception e )
        {
            e.printStackTrace();
        }

        return "meme";
    }

    /**
     * Turns the URL into a 32-character hex MD5, so each URL maps to one fixed cache file name;
     * the same fallback string is returned if MD5 is not available.
     */
    private String convertFilePath(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(path.getBytes());

            StringBuffer buf = new StringBuffer();
            byte[] b = md.digest();
            for ( int offset = 0; offset < b.length; offset++ )
            {
                int i = b[offset];
                if ( i < 0 )
                    i += 256;
                if ( i < 16 )
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "meme";
    }

    @Override
    public void onClick(View v) {
        // Only the download button starts work, and only when no download is running; swapping the
        // buttons removes both the download and cancel choices.
        if(v == downLoadBtn){
            if(!isDownloading) {
                downLoadingBtn.setVisibility(View.VISIBLE);
                downLoadBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isDownloading = true;

                            baseDirectory = new File(FileHelper.getCacheDir(getContext()));
                            File cacheFile = new File(baseDirectory, convertFilePath(url) + ".apk");
                            String cachedMd5 = getMD5CheckString(cacheFile);
                            // A cached APK is reused when no MD5 was given or the hash matches,
                            // going straight to 100% and completion; a file that does not match is
                            // deleted and downloaded again.
                            if (cacheFile.exists()) {
                                if(TextUtils.isEmpty(md5) || cachedMd5.equalsIgnoreCase(md5)) {
                                    mHandler.obtainMessage(MESSAGE_PROGRESS, 100, 0).sendToTarget();
                                    mHandler.obtainMessage(MESSAGE_DOWNLOAD_COMPLETE).sendToTarget();
                                    return;
                                }else{
                                    cacheFile.delete();
                                }
                            }

                            long totalReaded = 0;
                            tempFile = new File(baseDirectory, convertFilePath(url) + ".tmp");
                            // The length of an existing partial file is where the download
                            // resumes: 300000 bytes already saved sends "Range: bytes=300000-".
                            if (tempFile.exists()) {
                                totalReaded = tempFile.length();
                            }

                            URL apkUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) apkUrl.openConnection();
                            conn.setRequestMethod("GET");
                            conn.addRequestProperty("Range", "bytes=" + totalReaded + "-");
                            conn.connect();

                            InputStream is = conn.getInputStream();
                            BufferedInputStream bis = new BufferedInputStream(is);
                            // Only a 206 answer goes on from the partial file; any other sends it whole.
                            boolean resumed = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                            if (!resumed) {
                                totalReaded = 0;
                            }
                            // The second argument appends to the partial file when the download
                            // resumes and empties it otherwise, which matches resetting
                            // totalReaded.
                            OutputStream os = new BufferedOutputStream(new FileOutputStream(tempFile, resumed));

                            // The length given counts only the bytes still to come.
                            long totalBytes = conn.getContentLength() > 0 ? totalReaded + conn.getContentLength() : -1;
                            byte[] buffer = new byte[2048];
                            int len = 0;
                            int progress = 0;
                            // For example, 300000 bytes saved and a content length of 700000 give
                            // a total of 1000000 and a starting progress of 30%; an unknown length
                            // makes progress -1.
                            if (totalBytes > 0) {
                                progress = (int) (totalReaded * 100 / totalBytes);
                            } else {
                                progress = -1;
                            }
                            mHandler.obtainMessage(MESSAGE_PROGRESS, progress, 0).sendToTarget();
                            while ((len = bis.read(buffer)) > 0) {
                                // Cancellation is checked after each read, so the chunk just read
                                // is not written.
                                if (canceled) {
                                    break;
                                }

                                os.write(buffer, 0, len);
                                totalReaded += len;
                                if (totalBytes > 0) {
                                    progress = (int) (totalReaded * 100 / totalBytes);
                                } else {
                                    progress = -1;
                                }
                                mHandler.obtainMessage(MESSAGE_PROGRESS, progress, 0).sendToTarget();
                            }

                            // The streams are closed before the rename, so all buffered bytes are
                            // in the temp file.
                            os.flush();
                            os.close();
                            bis.close();
                            conn.disconnect();
                            // A cancelled download keeps its .tmp file and posts no message, so a
                            // later attempt resumes from that file.
                            if (!canceled) {
                                File apkFile = new File(baseDirectory, convertFilePath(url) + ".apk");
                                tempFile.renameTo(apkFile);
                                // When an MD5 is expected, a file that does not match is deleted
                                // and reported as a failure; when none is expected, the file is
                                // accepted as it is.
                                if (!TextUtils.isEmpty(md5) && !getMD5CheckString(apkFile).equalsIgnoreCase(md5)) {
                                    apkFile.delete();
                                    mHandler.obtainMessage(MESSAGE_DOWNLOAD_FAILED).sendToTarget();
                                } else {
                                    mHandler.obtainMessage(MESSAGE_DOWNLOAD_COMPLETE).sendToTarget();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, whether from the network or the file system, becomes
                            // a failure message, and the handler then deletes the temp file.
                            mHandler.obtainMessage(MESSAGE_DOWNLOAD_FAILED).sendToTarget();
                        }

                        // Reached on every path except the early return for a valid cached file,
                        // where the completion handler clears the flag instead.
                        isDownloading = false;
                    }
                }).start();
            }
        }else if(v == cancelBtn){
            // Cancel closes the dialog and saves the update flag the same way a finished download
            // does.
            dismiss();
            setUpdate(true);

        }

    }
    /**
     * Saves isUpdate under the key "update" in the "app" shared preferences.
     */
    private void setUpdate(boolean isUpdate){
        SpHelper.put(SpHelper.getSharedPreferences(getContext(), "app"), "update", isUpdate);
    }
}
