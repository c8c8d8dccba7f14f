/*
 * Finds image files in the app's root directory and turns content or file URIs into filesystem
 * paths. getPathFromUri sends content URIs to getDocumentPath on KitKat and later. That method
 * handles media, downloads and external storage document providers and queries other content URIs
 * through queryDataColumn. On older versions queryDataColumn is called directly, and file URIs
 * give their path unchanged. When no path can be found, null is returned.
 */
package com.zenlevex.ftfinder.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.zenlevex.ftfinder.bean.AppPaths;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class MediaFileUtils {

    /**
     * Reduces the long time difference to -1, 0 or 1, so sorting puts the oldest file first.
     */
    private static int compareByModified(File f1, File f2){
        long diff = f1.lastModified() - f2.lastModified();
        if(diff > 0){
            return 1;
        } else if(diff == 0){
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns the most recently modified .jpg or .png directly inside rootDir. It returns null
     * when the directory is missing, cannot be listed, or has no match. The sort is ascending and
     * stable, so the last element is the newest, and files with equal times keep their listing
     * order.
     */
    public static File getLatestImage() {
        File dir = new File(AppPaths.rootDir);
        if (!dir.exists()) return null;
        FilenameFilter filter = (dir1, name) -> isImageName(dir1, name);
        File[] files = dir.listFiles(filter);
        if (files == null || files.length == 0) return null;
        Arrays.sort(files, (f1, f2) -> compareByModified(f1, f2));
        return files[files.length - 1];
    }

    private static boolean isImageName(File dir, String name) {
        // Matching is by extension only and case-sensitive, so names ending in .JPG or .jpeg are
        // not picked.
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            return true;
        }
        return false;
    }
	
    /**
     * The file name is appended straight to rootDir, so rootDir must end with a separator. Null is
     * returned only when the directory cannot be created.
     */
    public static File getImageFile(String fileName){
        File dir = new File(AppPaths.rootDir);
        boolean canSaveImage = true;
        if(!dir.exists()){
            canSaveImage = dir.mkdirs();
        }
        if(!canSaveImage){
            return null;
        }
        return new File(AppPaths.rootDir + fileName);
    }

    public static String getPathFromUri(Context ctx, Uri uri) {
        String filePath = null;
        // The scheme checks ignore case; any other scheme, or none, gives null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                filePath = getDocumentPath(ctx, uri);
            } else {
                filePath = getDataPath(ctx, uri);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Asks the URI itself for its _data column; used below KitKat.
     */
    private static String getDataPath(Context ctx, Uri uri) {
        return queryDataColumn(ctx, uri, null, null);
    }

    private static String getDocumentPath(Context ctx, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(ctx, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // A media document id has the form type:id, so "image:42" looks up row 42 of the
                // external images table.
                String type = docId.split(":")[0];
                String id = docId.split(":")[1];
                String selection = MediaStore.Files.FileColumns._ID + "=?";
                String[] selectionArgs = {id};
                Uri extUri = null;
                if ("image".equals(type)) {
                    extUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    extUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    extUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For any type other than image, video or audio, extUri stays null;
                // queryDataColumn returns null whenever its query fails.
                filePath = queryDataColumn(ctx, extUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a number; a non-numeric id, such as
                // "msf:24", leaves the path null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    filePath = queryDataColumn(ctx, contentUri, null, null);
                } catch (NumberFormatException e) {
                }
            } else if (isExternalStorageDocument(uri)) {
                String[] split = docId.split(":");
                String type = split[0];
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                // storage directory plus "/DCIM/a.jpg". Ids for other volumes leave the path null.
                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            filePath = queryDataColumn(ctx, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }

        return filePath;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Requests the single _data column and returns its value from the first row. No row, a null
     * cursor or any exception gives null, and a cursor that was opened is always closed in the
     * finally block.
     */
    private static String queryDataColumn(Context ctx, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = {column};
        try {
            cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                return cursor.getString(columnIndex);
            }
        } catch (Exception ex){
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return null;
    }

}
