/*
 * Renders an account and password onto a background image and saves the result to the device
 * gallery. saveToImage creates a timestamped JPEG in a "road7" folder, fills it from drawBitmap,
 * registers it with MediaStore, looks up the stored path through getRealPathFromURI, and
 * broadcasts a media scan for that path. The result is true only when that path is found, and
 * every exception is logged and reported as false.
 */
package com.renlara.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.renlara.sdk.common.util.DateUtils;
import com.renlara.sdk.common.util.FileUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveToImageUtil {
    private static SaveToImageUtil instance;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static synchronized SaveToImageUtil getInstance() {
        if (null == instance) {
            synchronized (SaveToImageUtil.class) {
                if (null == instance) {
                    instance = new SaveToImageUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the "cg_bg_pwd" drawable cannot be loaded, which saveToImage treats as
     * failure.
     */
    private Bitmap drawBitmap(Context context, String account, String password) {
        BitmapDrawable backgroundDrawable = (BitmapDrawable) Util.getDrawable(context, ResourceUtils.getDrawableId(context, "cg_bg_pwd"));

        if (null == backgroundDrawable) {
            return null;
        }
        int width = backgroundDrawable.getBitmap().getWidth();
        int height = backgroundDrawable.getBitmap().getHeight();
        LogUtils.e("width:" + width + "height:" + height);
        Bitmap backgroundBitmap = backgroundDrawable.getBitmap();
        // Canvas needs a mutable bitmap, so the background is copied into a new one of the same
        // size and config.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                backgroundBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        //画笔
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(60);

        String text1 = "请妥善保管您的账号密码";
        float x1 = getFontlength(paint, text1);
        // Positions scale with the image: x is (width - textWidth) / 23 and y is height * 280 /
        // 2520. At width 1080, text width 600 and height 2520 this gives x ≈ 20.9 and y = 280, and
        // the later lines sit at 480 and 680.
        canvas.drawText(text1, (width - x1) / 23, (float) (height * 280) / 2520, paint);

        float x3 = getFontlength(paint, account);
        canvas.drawText(account, (width - x3) / 23, (float) (height * 480) / 2520, paint);

        float x2 = getFontlength(paint, password);
        canvas.drawText(password, (width - x2) / 23, (float) (height * 680) / 2520, paint);

	    canvas.save();
	    canvas.restore();

        return bitmap;
    }

    public boolean saveToImage(Context context, String account, String password) {
        String path = FileUtils.getStoragePath2(context) + File.separator + "road7";
        File cacheDir = new File(path);
        // mkdir creates only the last folder, so the storage path itself must already exist.
        if (!cacheDir.exists())
            cacheDir.mkdir();
        boolean result = false;
        Bitmap bitmap = null;
        FileOutputStream fileOutputStream = null;
        try {
            String filename = "cacheImage-" + DateUtils.getCurrentTimeFormat() + ".jpg";
            File file = new File(cacheDir, filename);
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bitmap = drawBitmap(context, account, password);
            if (null != bitmap) {
                // The image is written as JPEG at quality 50, and the stream is flushed and closed
                // before insertImage reads the file from disk.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // insertImage adds the file to the media store and returns the new entry's content
                // URI as a string, or null if storing fails.
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), filename, null);
                String saveFilePath = getRealPathFromURI(Uri.parse(url), context);
                if (!Util.isEmpty(saveFilePath)) {
                    File localFile = new File(saveFilePath);
                    Uri localUri = Uri.fromFile(localFile);
                    Intent localIntent = new Intent();
                    localIntent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    localIntent.setData(localUri);
                    context.sendBroadcast(localIntent);
                    result = true;
                }
                // The bitmap is recycled whether or not the path lookup succeeded, which frees its
                // pixels.
                bitmap.recycle();
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            if (null != bitmap)
                bitmap.recycle();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtils.e(e.getMessage());
                }
            }
        }
        return result;
    }

    private static String getRealPathFromURI(Uri paramUri, Context context) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(paramUri, proj, null, null, null);
        if (null != cursor) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads the first row. A cursor with no rows makes getString throw, and saveToImage's
            // catch turns that into false.
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }


    /**
     * Width in pixels of str at the paint's current text size, used to offset each line.
     */
    private float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }
}
