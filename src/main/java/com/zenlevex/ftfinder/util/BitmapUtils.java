package com.zenlevex.ftfinder.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;

import com.zenlevex.finder.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: Base64 both ways (images travel to and from the server as Base64 text), circle
 * and square crops, sampled and EXIF-rotated decoding, the device icons and map markers, and
 * showing dialogs. Every helper given a null bitmap returns null.
 */
public class BitmapUtils {

    /**
     * The longest side a picture is decoded at before it is uploaded.
     */
    private static final int MAX_UPLOAD_SIZE = 1080;

    /**
     * Null, empty, the text "null" and data that is not a picture all give null.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (TextUtils.isEmpty(base64) || base64.equals("null")) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Pictures with transparency (the round icons) are sent as PNG, photos as JPEG, on one line.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap.hasAlpha()) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The largest centred circle of the bitmap, transparent outside it.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The largest centred square of the bitmap.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /**
     * Draws the drawable resource into a bitmap, so vector and shape drawables work as well.
     */
    public static Bitmap getBitmapFromResource(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId, context.getTheme());
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Shows the dialog in the middle of the screen; nothing is shown on a screen that is closing.
     */
    public static void showDialogCentered(Context context, Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Decodes the file at a power-of-two sample size that keeps it at least reqWidth x
     * reqHeight; a size of 0 (a view not laid out yet) decodes it whole. Null when the file is not
     * a picture.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth
                    && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the picture for upload (sampled down towards 1080 px) and turns it upright as its
     * EXIF orientation says.
     */
    public static Bitmap decodeBitmapRotated(String path) {
        Bitmap bitmap = decodeSampledBitmap(path, MAX_UPLOAD_SIZE, MAX_UPLOAD_SIZE);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The icon of a use type, grey while the device is not connected. The custom type ("自定义")
     * shows its own picture, cut round; without one, and for unknown types, the custom icon is
     * used.
     */
    public static Bitmap getDeviceIcon(Context context, String useType, boolean connected, Bitmap custom) {
        Bitmap icon;
        if ("自定义".equals(useType) && custom != null) {
            icon = toCircleBitmap(custom);
        } else {
            icon = getBitmapFromResource(context, getDeviceIconRes(useType));
        }
        return connected ? icon : toGrayscale(icon);
    }

    private static int getDeviceIconRes(String useType) {
        if (useType == null) {
            return R.mipmap.icon_device_custom;
        }
        switch (useType) {
            case "钱包":
                return R.mipmap.icon_device_wallet;
            case "钥匙":
                return R.mipmap.icon_device_key;
            case "遥控器":
                return R.mipmap.icon_device_remote_controller;
            case "宠物":
                return R.mipmap.icon_device_pet;
            case "照相机":
                return R.mipmap.icon_device_camera;
            case "背包":
                return R.mipmap.icon_device_bag;
            case "手机":
                return R.mipmap.icon_device_phone;
            default:
                return R.mipmap.icon_device_custom;
        }
    }

    /**
     * A map pin in the given colour with the device's icon in its round head.
     */
    public static Bitmap getDeviceMarker(Context context, String useType, int color, Bitmap custom) {
        Bitmap icon = getDeviceIcon(context, useType, true, custom);
        int size = Math.max(icon.getWidth(), icon.getHeight());
        int border = Math.max(size / 10, 2);
        int head = size + border * 2;
        int tip = head / 3;
        Bitmap marker = Bitmap.createBitmap(head, head + tip, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(head / 2f, head / 2f, head / 2f, paint);
        Path path = new Path();
        path.moveTo(head / 2f - tip, head - tip);
        path.lineTo(head / 2f + tip, head - tip);
        path.lineTo(head / 2f, head + tip);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawBitmap(toCircleBitmap(icon), null,
                new Rect(border, border, head - border, head - border), new Paint(Paint.ANTI_ALIAS_FLAG));
        return marker;
    }

    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmapResource(Context context, int resId, float scaleX, float scaleY) {
        return scaleBitmap(context, getBitmapFromResource(context, resId), scaleX, scaleY);
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }
}
