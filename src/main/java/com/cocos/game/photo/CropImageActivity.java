/*
 * Lets the user crop and rotate an image and saves the result as a PNG, returning its path to the
 * caller. Input arrives as intent extras: "path" (parsed as a URI), "outPath" (a directory) and
 * "avatarSize" (default 100). init loads the image into CropImageView and builds a CropImage with
 * a handler that shows or hides a progress bar. Save checks the crop rectangle against avatarSize,
 * crops, scales to avatarSize by avatarSize, and writes a timestamped file under outPath. The path
 * is returned under "path" with RESULT_OK. Missing extras finish the activity without setting a
 * result.
 */
package com.cocos.game.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.renlara.ddtnew.R;

import java.io.File;

/**
 * 裁剪图片类
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "[ddt_log]Java";
    /**
     * Accessed through mCrop for cropping and rotation.
     */
    private CropImageView mImageView;
    private Button mSave;
    private Button mCancel;
    private Button rotateLeft;
    private Button rotateRight;
    private String mPath = "";
    /**
     * Stays null when both loading attempts fail; onClick then just closes the screen.
     */
    private CropImage mCrop;

    private String outPath; //裁剪后图片生成路径
    /**
     * Display size in pixels, filled by getWindowWH at the start of init.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Serves both as the minimum crop side and as the side of the saved image.
     */
    private int avatarSize;

    private ProgressBar mProgressBar;
    private Bitmap mBitmap;
    public static final int SHOW_PROGRESS = 2000;
    public static final int REMOVE_PROGRESS = 2001;
    /**
     * Handler() binds to the looper of the thread creating the activity. It is passed to
     * CropImage, and its two codes toggle the bar made in addProgressbar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case REMOVE_PROGRESS:
                    // A queued SHOW is dropped so a late show cannot bring the bar back after
                    // removal.
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_modify_avatar);
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBitmap != null) {
            mBitmap = null;
        }
    }

    private void init() {
        // 获取适配到的手机宽高
        getWindowWH();

        mPath = getIntent().getStringExtra("path");

        // Finishing here leaves the result unset, so the caller gets RESULT_CANCELED.
        if(mPath == null || mPath.isEmpty()) {
            Log.e("[ddt_log]Java", "CropImageActivity init: path is null or empty");
            finish();
            return;
        }

        Uri convertedUri = Uri.parse(mPath);
        Log.e("CropImageActivity", "CropImageActivity init: " + convertedUri);

        // 获取传入的头像尺寸
        avatarSize = getIntent().getIntExtra("avatarSize", 100);

        // 获取输出路径
        outPath = getIntent().getStringExtra("outPath");
        if(outPath == null || outPath.isEmpty()) {
            Log.e("[ddt_log]Java", "CropImageActivity init: outPath is null or empty");
            finish();
            return;
        }

        mImageView = findViewById(R.id.gl_modify_avatar_image);
        mSave = findViewById(R.id.gl_modify_avatar_save);
        mCancel = findViewById(R.id.gl_modify_avatar_cancel);
        rotateLeft = findViewById(R.id.gl_modify_avatar_rotate_left);
        rotateRight = findViewById(R.id.gl_modify_avatar_rotate_right);

        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        rotateLeft.setOnClickListener(this);
        rotateRight.setOnClickListener(this);

        // resetImageView catches its own exceptions. A load failure there leaves the screen open
        // with mCrop null instead of reaching this catch.
        try {
            Uri uri = convertedUri;
            if (uri != null) {
                resetImageView(uri);
            } else {
                Log.i(TAG, "没有找到图片");
                finish();
            }
        } catch (Exception e) {
            Log.i(TAG, "没有找到图片");
            finish();
        }
        // Added after loading. Messages posted through the handler during loading run only after
        // init returns, when mProgressBar is set.
        addProgressbar();
    }

    /**
     * 获取适配到的手机宽高
     *
     */
    private void getWindowWH() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

    }


    /**
     * First tries the content resolver, which handles content and file URIs. If that throws and
     * the string starts with "/", the string is decoded as a bare file path. If both fail, mCrop
     * stays null.
     */
    private void resetImageView(Uri uri) {
        mImageView.setImageURI(uri);

        try {
            Log.e("AAA", "图片的路径:" + uri.toString());
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (originalBitmap == null) {
                Log.e("AAA", "图片获取失败:" + "");
            }
            mCrop = new CropImage(this, mImageView, mHandler);
            mCrop.crop(originalBitmap);
            Log.e("AAA", "resetImageView: --- 1 ");
        } catch (Exception e) {
            e.printStackTrace();

            // 备选方案：尝试直接从文件路径加载
            try {
                String fileUrl = uri.toString();
                  if(fileUrl.startsWith("/")) {
                      Log.e(TAG, "尝试直接从文件路径加载: " + fileUrl);
                      Bitmap fileBitmap = BitmapFactory.decodeFile(fileUrl);
                      if (fileBitmap != null) {
                          mCrop = new CropImage(this, mImageView, mHandler);
                          mCrop.crop(fileBitmap);
                          Log.e("AAA", "resetImageView: --- 从文件加载成功 ");
                      }
                  }
            } catch (Exception ex) {
                Log.e(TAG, "从文件加载也失败: " + ex.getMessage());
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Without a CropImage every button, including the rotate ones, just closes the screen.
        if(mCrop == null) {
            finish();
            return;
        }

        // Cancel finishes but does not return. The later checks compare other ids, so nothing more
        // happens for this button.
        if (v.getId() == R.id.gl_modify_avatar_cancel) {
            finish();
        }


        if (v.getId() == R.id.gl_modify_avatar_save) {
            // 获取裁剪矩形的实际大小
            Rect cropRect = mCrop.getCropRect();
            int actualWidth = cropRect.width();
            int actualHeight = cropRect.height();
            
            // 检查是否满足最小尺寸要求
            if (actualWidth < avatarSize || actualHeight < avatarSize) {
                Log.i(TAG, "图片需大于" + avatarSize + "x" + avatarSize);
                return;
            }
            try {
                // 先裁剪
                Bitmap croppedBitmap = mCrop.cropAndSave();
                
                // 动态缩放到需要的尺寸
                int size = avatarSize;
                
                // 使用动态尺寸进行缩放
                Matrix m = new Matrix();
                // Each axis is scaled on its own, so aspect ratio is not kept. Example: a 300x200
                // crop with avatarSize 100 gives scales 0.333 and 0.5, which yields 100x100.
                float scaleWidth = ((float) size / actualWidth);
                float scaleHeight = ((float) size / actualHeight);
                m.postScale(scaleWidth, scaleHeight);
                Bitmap resultBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, actualWidth, actualHeight, m, false);
                
                // 保存裁剪后的图片
                String finalPath = outPath;
                // Adds a separator so the name is not glued onto the directory name. The
                // millisecond timestamp keeps successive saves from sharing a name.
                if (!finalPath.endsWith("/")) {
                    finalPath += "/";
                }
                finalPath += "cropped_avatar_" + System.currentTimeMillis() + ".png";
                String savedPath = mCrop.saveToLocal(resultBitmap, finalPath);
                
                // 返回结果
                Intent data = new Intent();
                data.putExtra("path", savedPath);
                setResult(RESULT_OK, data);
                finish();
            } catch (Exception exception) {
                // Any failure while cropping, scaling or saving is only logged, and the screen
                // stays open so the user can retry.
                Log.i(TAG, "裁剪出现异常，请重试");
            }
        }

        if (v.getId() == R.id.gl_modify_avatar_rotate_left) {
            // 270 degrees clockwise is a quarter turn to the left; the right button uses 90.
            mCrop.startRotate(270f);
        }

        if (v.getId() == R.id.gl_modify_avatar_rotate_right) {
            mCrop.startRotate(90f);
        }
    }


    /**
     * The authority is the package name plus ".fileprovider", which must match a provider declared
     * for the app. Otherwise FileProvider throws IllegalArgumentException.
     */
    private Uri getContentURI(File imageFile) {
        return FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider",
                imageFile);
    }

    /**
     * Laid over the existing layout, centred, and hidden until SHOW_PROGRESS arrives.
     */
    protected void addProgressbar() {
        mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;
        addContentView(mProgressBar, layoutParam);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the image size first without decoding pixels. It then sets the sample size to the
     * longer side divided by its target, plus one, and shrinks the other target to keep the ratio.
     * Example: 4000x3000 with target 1000x1000 gives 4 and targetH 750, so inSampleSize 5. An
     * image smaller than the target in either side gets sample size 1. Any exception returns null.
     */
    public Bitmap createBitmap(String picPath, int targetW, int targetH) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;

            int inSampleSize = 0;

            if (w < targetW || h < targetH) {
                inSampleSize = 0;
                targetW = w;
                targetH = h;
            } else {
                if (w > h) {
                    inSampleSize = (int) ((double) w / (double) targetW);
                    targetH = (int) ((double) h / ((double) w / (double) targetW));
                } else {
                    inSampleSize = (int) ((double) h / (double) targetH);
                    targetW = (int) ((double) w / ((double) h / (double) targetH));
                }
            }

            opts.inSampleSize = inSampleSize + 1;
            opts.inJustDecodeBounds = false;
            opts.outHeight = targetH;
            opts.outWidth = targetW;
            return BitmapFactory.decodeFile(picPath, opts);

        } catch (Exception e) {
            return null;
        }
    }
}
