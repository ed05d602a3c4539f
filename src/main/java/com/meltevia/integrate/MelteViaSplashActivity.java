/*
 * Shows every image in the road7Splash asset folder one after another with a fade-in, then starts
 * the activity whose class name comes from the gameMainClassName config value. The hand-off is
 * gated by three flags: resumed, window focus, and animation ended. finishSplashActivity is called
 * from each event that can set one of them and proceeds only when all three are true. With no
 * images, it skips straight to waiting on the other two flags.
 */
package com.meltevia.integrate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.util.OrientationUtil;
import com.renlara.sdk.common.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MelteViaSplashActivity extends Activity {
    /**
     * Holds the decoded images in the order the asset listing returned their names; files that
     * fail to decode are skipped, so list positions can differ from file positions.
     */
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    private ImageView mImageView;
    private boolean mIsResumed = false;
    private boolean mIsAnimationEnd = false;
    private boolean mHasFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrientationUtil.setOrientation(this);

        mImageView = new ImageView(this);
        mImageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mImageView, lp);

        OrientationUtil.fullScreen(getWindow());
        try {
            String[] names = getAssets().list("road7Splash");
            if (names != null && names.length > 0) {
                for (int i = 0; i < names.length; i++) {
                    Bitmap bit = getImageFromAssetsFile("road7Splash/" + names[i]);
                    if (bit != null) {
                        mBitmaps.add(bit);
                        LogUtils.d("闪屏 " + (i + 1) + " ==== " + names[i]);
                    }
                }
                // If every file failed to decode, startAnimation(0) sees an empty list and marks
                // the animation ended at once.
                startAnimation(0);
            } else {
                LogUtils.e("未读取到闪屏文件");
                // During onCreate the resumed and focus flags are still false, so this call
                // returns without launching; onResume or onWindowFocusChanged completes the
                // hand-off later.
                mIsAnimationEnd = true;
                finishSplashActivity();
            }
        } catch (Exception e) {

        }
    }

    public void finishSplashActivity() {
        // Example: onResume sets resumed, but focus often arrives afterward, so the
        // onWindowFocusChanged(true) call is the one that launches the game.
        if (mIsResumed && mHasFocus && mIsAnimationEnd) {
            String mainClassName = SDKConfigManager.getInstance().getValue(
                    "gameMainClassName");
            // With no configured class, the splash stays on screen and no further attempt is made
            // unless another lifecycle event calls this again.
            if (TextUtils.isEmpty(mainClassName)) {
                LogUtils.e("gameMainClassName is empty, cannot finish splash");
                return;
            }

            try {
                Class<?> mainActivity = Class.forName(mainClassName);
                Intent intent = new Intent(this, mainActivity);
                startActivity(intent);
                // A zero enter and exit animation makes the switch instant, and finish removes the
                // splash from the back stack.
                overridePendingTransition(0, 0);
                finish();
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    /**
     * 获取本地图片
     *
     * @param fileName 闪屏名称
     * @return 闪屏bitmap
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        AssetManager am = getResources().getAssets();
        try (InputStream is = am.open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LogUtils.e(e.toString());
        } catch (OutOfMemoryError e) {
            LogUtils.e(e.toString());
        }
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this flag blocks the hand-off until the next onResume.
        mIsResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        finishSplashActivity();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        finishSplashActivity();
    }


    private void startAnimation(final int index) {
        if (mBitmaps.isEmpty()) {
            // no splash image could be decoded, nothing to animate
            mIsAnimationEnd = true;
            finishSplashActivity();
            return;
        }

        Animation splashAnim = getAnimation();
        // index stays in range: the first call passes 0, and each later call passes index + 1 only
        // while index is below size - 1.
        mImageView.setImageBitmap(mBitmaps.get(index));
        // setAnimation does not start the animation immediately; it runs when the view is next
        // drawn, since its start time is unset.
        mImageView.setAnimation(splashAnim);

        splashAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is reset for each image, so a focus or resume event during the sequence
                // cannot launch the game early.
                mIsAnimationEnd = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Example with 3 images: ends of images 0 and 1 chain to 1 and 2, and only the end
                // of index 2 (size - 1) marks completion.
                if (index == mBitmaps.size() - 1) {
                    mIsAnimationEnd = true;
                    finishSplashActivity();
                } else startAnimation(index + 1);
            }
        });
    }

    /**
     * The fade runs from 0 to 1 alpha over 700 ms with deceleration. The second alpha holds 1 from
     * 2000 to 2300 ms only to stretch the set, so each image lasts about 2.3 s. fillAfter keeps it
     * fully opaque at the end.
     */
    private AnimationSet getAnimation() {
        Animation aa = new AlphaAnimation(0f, 1f);
        aa.setInterpolator(new DecelerateInterpolator());
        aa.setDuration(700);

        Animation aa2 = new AlphaAnimation(1f, 1f);
        aa2.setDuration(300);
        aa2.setStartOffset(2000);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(aa);
        animationSet.addAnimation(aa2);
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(false);
        return animationSet;
    }
}
