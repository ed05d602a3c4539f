/*
 * Plays a bundled raw video in full screen and landscape, then opens AppActivity and finishes when
 * the video completes. onPause saves the playback position and pauses. onResume seeks back to that
 * position and restarts, unless the video has already completed. A seek-complete listener,
 * attached once the player is prepared, also restarts playback after a pause. Back presses are
 * ignored, so the video can only end by completing.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.renlara.ddtnew.R;

public class EntryActivity extends AppCompatActivity {
    private CustomVideoView loginVv;
    /**
     * Static, but cleared in onCreate so each new Activity instance plays the video again. Once the
     * video has finished, onResume no longer restarts playback.
     */
    private static boolean isPlayedVideo = false;
    /**
     * Set in onPause and cleared by the seek-complete listener once it has restarted playback.
     */
    private boolean isPause = false;
    private MediaPlayer mediaPlayer;
    /**
     * Playback position in milliseconds, taken in onPause; 0 means onResume starts without
     * seeking.
     */
    private int mVideoCurrantPosition = 0;
    private Intent otherIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("EntryActivity", "onCreate-----1");
        super.onCreate(savedInstanceState);

        // Both helpers call requestWindowFeature, which Android accepts only before content is
        // added, so they must stay ahead of setContentView.
        openFullScreenModel();
        hideNavigationBar();
        // 设置入口界面布局
        setContentView(R.layout.activity_entry_video);

        otherIntent = getIntent();
        isPlayedVideo = false;

        Log.i("EntryActivity", "onCreate-----2");
        // 初始化视频view
        loginVv = findViewById(R.id.login_vv);
        initVideoView();

        Log.i("EntryActivity", "onCreate-----3");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * On API 28 and later, lets the layout extend into display-cutout short edges and ORs the
     * fullscreen and hide-navigation flags onto the current flags. On older versions it changes
     * nothing.
     */
    public void openFullScreenModel() {
        Log.i("EntryActivity", "openFullScreenModel-----1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            Log.i("EntryActivity", "openFullScreenModel-----2");
        }
    }


    /**
     * Replaces all system UI flags rather than ORing them, so whatever openFullScreenModel set is
     * overwritten. The same flags are included, plus IMMERSIVE_STICKY, so bars revealed by a swipe
     * hide again.
     */
    public void hideNavigationBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN      // Full screen mode.
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // Navigation will be hidden.
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY       // Make navigation bar transient.
        );
    }

    /**
     * 初始化视频view
     */
    private void initVideoView() {
        Log.i("EntryActivity", "initVideoView-----1");
        //设置视频源
        loginVv.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_logo));
        loginVv.start();
        Log.i("EntryActivity", "initVideoView-----2");
        final Context context = this;
        // Marks the video as played so a later onResume won't restart it, then hands over to
        // AppActivity. The fade transition is applied here and again inside the overridden finish.
        loginVv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                loginVv.pause();
                Log.i("EntryActivity", "sendEmptyMessage-----2");
                isPlayedVideo = true;
                Intent intent = new Intent(context, AppActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        Log.i("EntryActivity", "initVideoView-----3");
        // The seek listener can only be set on the MediaPlayer passed at preparation, so it is
        // registered here rather than on the view.
        loginVv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (isPause) {
                            loginVv.start();
                            isPause = false;
                        }
                    }
                });
            }
        });
        Log.i("EntryActivity", "initVideoView-----4");


    }

    @Override
    protected void onPause() {
        Log.i("EntryActivity", "onPause-----1");
        super.onPause();
        isPause = true;
        // The position must be read before pause so onResume can seek back to it.
        mVideoCurrantPosition = loginVv.getCurrentPosition();
        loginVv.pause();
    }

    @Override
    protected void onResume() {
        Log.i("EntryActivity", "onResume-----1");
        super.onResume();
        // After completion only a log happens, because AppActivity is already starting and this
        // activity is finishing.
        if (isPlayedVideo) {
            Log.i("EntryActivity", "sendEmptyMessage-----1");
        } else {
            Log.i("EntryActivity", "onResume-----2" + ":" + mVideoCurrantPosition);
            // Example: paused at 3200 ms, resume seeks to 3200 and calls start; when the seek
            // finishes, isPause is still true, so start is called again and isPause is cleared.
            if (mVideoCurrantPosition != 0) {
                loginVv.seekTo(mVideoCurrantPosition);
            }
            loginVv.start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("EntryActivity", "onRestart-----1");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("EntryActivity", "onStop-----1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("EntryActivity", "onDestroy-----1");
    }

    @Override
    public void finish() {
        Log.i("EntryActivity", "finish-----1");
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Empty body swallows Back, so the user cannot leave before AppActivity opens.
     */
    @Override
    public void onBackPressed() {

    }
}
