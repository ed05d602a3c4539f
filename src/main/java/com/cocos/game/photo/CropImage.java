package com.cocos.game.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The crop engine behind CropImageActivity: it holds the image shown in the CropImageView, the crop
 * square over it (the largest square, centred), turns the image, cuts the square out and writes
 * it as a PNG. The handler gets CropImageActivity.SHOW_PROGRESS and REMOVE_PROGRESS around work.
 */
public class CropImage {

    private final CropImageView imageView;
    private final Handler handler;
    private Bitmap bitmap;
    private Rect cropRect;

    public CropImage(Context context, CropImageView imageView, Handler handler) {
        this.imageView = imageView;
        this.handler = handler;
    }

    public void crop(Bitmap bitmap) {
        this.bitmap = bitmap;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        cropRect = new Rect(0, 0, side, side);
        cropRect.offset((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2);
        imageView.setImageBitmap(bitmap);
        imageView.setCropRect(cropRect);
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public Bitmap cropAndSave() {
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /** Writes bitmap as a PNG to path, making its folder; returns path, or null when it fails. */
    public String saveToLocal(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    /** Turns the image by degrees (clockwise) and centres a new crop square on it. */
    public void startRotate(float degrees) {
        handler.sendEmptyMessage(CropImageActivity.SHOW_PROGRESS);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        crop(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        handler.sendEmptyMessage(CropImageActivity.REMOVE_PROGRESS);
    }
}
