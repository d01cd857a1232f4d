/*
 * Resolves storage folders for the app, preferring external storage when it is mounted writable
 * and falling back to the app's internal folders, and builds random temporary paths inside the
 * chosen cache folder. It also deletes folder contents recursively, totals folder sizes, formats
 * sizes for display, queries MediaStore for the newest JPEGs and writes a byte array to a file.
 * All methods are static; the only shared state is the storage status read when the class loads.
 */
package com.seldarex.meme.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;


public class FileHelper {
    /**
     * Captured once at class load, so a later mount or unmount is not reflected in the directory
     * methods.
     */
    private static boolean hasExternalStorage  = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    private static boolean isReadOnlyStorage   = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

    public static String temporary(Context context) {
        return FileHelper.getCacheDir(context) + "/" +
                FileHelper.temporaryName(context);
    }

    public static String temporary(Context context, String ext) {
        return FileHelper.getCacheDir(context) + "/" +
                FileHelper.temporaryName(context, ext);
    }

    /**
     * A random UUID, so each call gives a fresh name; the ext overload appends it after a dot,
     * e.g. ext "gif" gives the UUID followed by ".gif".
     */
    public static String temporaryName(Context context) {
        return UUID.randomUUID().toString();
    }

    public static String temporaryName(Context context, String ext) {
        return FileHelper.temporaryName(context) + "." + ext;
    }

    /**
     * Uses the app's external cache only if storage is mounted writable and the folder allows both
     * read and write; otherwise the internal cache, whose path ends in a separator.
     */
    public static String getCacheDir(Context context) {
        if (hasExternalStorage && !isReadOnlyStorage) {
            String externalCacheDir = FileHelper.getExternalCacheDir(context);
            File file = new File(externalCacheDir);
            if (file.canRead() && file.canWrite()) {
                return externalCacheDir;
            }
        }
        return FileHelper.getInternalCacheDir(context);
    }

    public static String getDir(Context context) {
        if (hasExternalStorage && !isReadOnlyStorage) {
            String externalDir = FileHelper.getExternalDir(context);
            File file = new File(externalDir);
            // mkdir creates only this one folder; the access check after it decides whether it is
            // used, and if it fails the internal files folder is returned.
            if (!file.exists()) {
                file.mkdir();
            }
            if (file.canRead() && file.canWrite()) {
                return externalDir;
            }
        }
        return FileHelper.getInternalDir(context);
    }

    public static String getPhotoDir(Context context) {
        if (hasExternalStorage && !isReadOnlyStorage) {
            String photo = FileHelper.getExternalDir(context) + "/photo";
            File file = new File(photo);
            if (!file.exists()) {
                file.mkdir();
            }
            if (file.canRead() && file.canWrite()) {
                return photo;
            }
        }
        // The fallback is the internal files folder itself, not a photo subfolder inside it.
        return FileHelper.getInternalDir(context);
    }

    @SuppressWarnings("deprecation")
    public static String getExternalDir(Context context) {
        return Environment.getExternalStorageDirectory() + "/Meme";
    }

    public static String getExternalCacheDir(Context context) {
        File mFile = context.getExternalCacheDir();
        // Context.getExternalCacheDir returns null when shared storage is unavailable, and then
        // the public Meme folder is used instead.
        return mFile == null ? getExternalDir(context) : mFile.getPath();
    }

    public static String getInternalDir(Context context) {
        return context.getFilesDir().getPath();
    }

    public static String getInternalCacheDir(Context context) {
        return context.getCacheDir().getPath() + File.separator;
    }

    /**
     * Empties dir depth-first but keeps dir itself; each subfolder is emptied before its own
     * delete, since File.delete fails on a non-empty folder. The first failure throws and leaves
     * the rest in place. Synchronized on the class, so two deletions never run at once.
     */
    public static synchronized void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    /**
     * Sums file lengths recursively; a plain file counts its own length, while a folder adds
     * nothing of its own.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

    public static String getFormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        // Binary units with two decimals: 1536 bytes is below 1048576, so it becomes 1536/1024 =
        // 1.5, formatted as "1.50K".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }


    public static final String IMAG_ID = "imageID";
    public static final String IMAG_NAME = "imageName";
    public static final String IMAG_INFO = "imageInfo";
    public static final String IMAG_DATA = "data";

    /**
     * Returns at most three of the most recently modified JPEGs in shared storage, each as a map
     * under the IMAG_ keys; the list is empty if the query gives no cursor.
     */
    public static List<HashMap<String, String>> getImages(Context context) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[]{"_id", "_display_name", "_data", "_size"};
        String selection = "mime_type=?";
        String[] selectionArgs = {"image/jpeg"};
        String sortOrder = "date_modified desc";
        Cursor cursor = cr.query(images, projection, selection, selectionArgs, sortOrder);
        List<HashMap<String, String>> imageList = new ArrayList<>();
        if (cursor != null) {
            int photoMaxCounter = 3;
            int photoCounter = 0;
            // Before the first row, so moveToNext starts at the newest image.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if (photoCounter >= photoMaxCounter)
                    break;
                HashMap<String, String> photoInfo = new HashMap<>();
                String ID = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                // Integer division to whole kilobytes, e.g. 2047 bytes gives "1kb".
                long size = cursor.getLong(cursor.getColumnIndex("_size")) / 1024;
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                photoInfo.put(IMAG_ID, ID);
                photoInfo.put(IMAG_NAME, name);
                photoInfo.put(IMAG_INFO, size + "kb");
                photoInfo.put(IMAG_DATA, path);
                imageList.add(photoInfo);
                photoCounter++;
            }
            cursor.close();
        }
        return imageList;
    }


    /**
     * Returns false when the file could not be written.
     */
    public static boolean drawableTofile(byte[] b, String path)
    {
        try {
            File file = new File(path);
            // The finally closes the stream even if write fails; any exception, such as from a
            // missing parent folder, is printed and turned into false.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(b);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
