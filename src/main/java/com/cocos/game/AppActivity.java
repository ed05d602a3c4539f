/*
 * Hosts the Cocos game on Android and bridges game script calls to native services, reporting
 * every outcome back to script as a JavaScript string evaluated on the game thread. The static
 * methods are the script entry points: SDK init, login, payment and game events through
 * MelteviaSDK; gallery picking with optional cropping; saving images to the gallery; recording,
 * sending and transcribing voice messages through V2TIMManager; multipart avatar upload; a
 * customer service web page; and AIHelp event forwarding. All of them reach the Activity through
 * the static activity field, which onCreate sets before starting SDK init. Init progress and login
 * state live in static flags that jsInitSDK and the init callbacks read and write under the class
 * lock. Picker, crop and permission results come back through onActivityResult and
 * onRequestPermissionsResult.
 */
package com.cocos.game;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.cocos.game.photo.CropImageActivity;
import com.cocos.game.utils.Image;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.meltevia.integrate.MelteviaSDK;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.GameBackPressedCallBack;
import com.meltevia.integrate.callback.GameInitCallBack;
import com.meltevia.integrate.callback.GameLoginCallBack;
import com.meltevia.integrate.callback.GameLogoutCallBack;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.callback.GameSwitchCallBack;
import com.meltevia.integrate.callback.OpenPersonalCenterCallback;
import com.meltevia.sdk.ParsePayParams;
import com.renlara.ddtnew.R;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single Activity instance serves as both the lifecycle host and the target of the static script
 * entry points. Every lifecycle callback is passed on to SDKWrapper, MelteviaSDK, or both, so SDK
 * state follows the Activity.
 */
public class AppActivity extends CocosActivity {

    // FILE所需常局
    private static final String LINE_END = "\r\n";
    public static final String TAG = "DDTAPP";
    /**
     * Resolves to the external storage root. FILE_ROOT and FILE_IMAGE build on it to give the DDT
     * folder inside the shared Pictures directory.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_ROOT = new File(FILE_SDCARD, Environment.DIRECTORY_PICTURES);
    public static final File FILE_IMAGE = new File(FILE_ROOT, "DDT");
    public static final String IMAGE_PATH = "DDT";
    /**
     * Set in onCreate. Several static entry points (showToast, openUrl, openPhoto, the MelteviaSDK
     * calls) dereference it without a check, so they may run only after onCreate has set it.
     */
    public static AppActivity activity;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     * FLAG_CHOOSE_IMG is the gallery chooser opened by openPhoto, and FLAG_MODIFY_FINISH is the
     * CropImageActivity result.
     */
    public static final int FLAG_CHOOSE_IMG = 5;
    public static final int FLAG_CHOOSE_PHONE = 6;
    public static final int FLAG_MODIFY_FINISH = 7;
    /**
     * A result under this code is handled two ways: RESULT_CANCELED relaunches the crop screen,
     * and RESULT_OK inserts the returned bitmap into MediaStore.
     */
    public static final int FLAG_MODIFY_PREVIEW = 8;

    public static String localTempImageFileName = "";

    // SDK sdk客制化
    public static boolean isInitSdkFinish = false;
    public static boolean isInitSdkIng = false; // 避免重複調用初始化
    /**
     * Records that script asked for init, so whichever init callback fires answers the script
     * exactly once. Both callbacks clear it after answering.
     */
    public static boolean isCallInit = false;
    /**
     * Makes the first startLogin an auto login. Any login attempt that passes the init check
     * clears it, and reloadGame sets it again.
     */
    public static boolean isFirstLogin = true;

    /**
     * Written by openPhotoWithCrop and consumed by the next FLAG_CHOOSE_IMG result, which decides
     * between the crop screen and direct scaling.
     */
    private boolean isCrop = false;
    /**
     * JPEG quality for both the scaled image and its thumbnail on the non-crop path.
     */
    private int quality = 75;
    private int originalWidth = 1334;
    private int originalHeight = 750;
    /**
     * The thumbnail width also travels to CropImageActivity as avatarSize. openPhotoWithCrop
     * overwrites width and height with one square size.
     */
    private int thumbWidth = 100;
    private int thumbHeight = 100;
    /**
     * Directory the picked image is written to. When it is empty, the non-crop path falls back to
     * the cache directory, and the preview-cancel path shows an error toast instead of cropping.
     */
    private String outPath = "";

    /**
     * Holds the path between saveImage and the save routines, which may run later from a
     * permission callback or on a background thread.
     */
    public static String imgUrl;

    // 權限管理器
    private static PermissionManager permissionManager;
    // 录音相关
    public static MediaRecorder mediaRecorder;
    /**
     * Wall-clock milliseconds at the moment recording started. stopRecordAudio turns the elapsed
     * time into whole seconds.
     */
    public static long startRecordDuration;
    /**
     * True from the start of stopRecordAudio until a terminal send callback runs. While it is set,
     * startRecordAudio refuses to start a new recording.
     */
    public static boolean sendIng;
    /**
     * Remembers the target of the current recording, so the max-duration listener can stop and
     * send to the same ID without a script call.
     */
    public static String toId;
    /**
     * Computed once when the class loads. The Content-Type header and every part delimiter in
     * buildMultipartData use this same value, and the server relies on that match to split the
     * body.
     */
    private static final String BOUNDARY = "----WebKitFormBoundary" + System.currentTimeMillis();
    // 标记Activity是否正在销毁
    private boolean mIsDestroying = false;

    private static final String CUSTOMER_SERVICE_TAG = "CustomerService";

    /**
     * Values for the "type" field of the JSON that callAIHelpCallback sends to script, one per
     * AIHelp event kind handled below.
     */
    public static final int TYPE_AIHELP_INIT = 500;
    public static final int TYPE_AIHELP_UNREAD_MESSAGE = 501;
    public static final int TYPE_AIHELP_OPEN = 502;
    public static final int TYPE_AIHELP_CLOSE = 503;
    public static final int TYPE_AIHELP_CONVERSATION_START = 504;
    public static final int TYPE_AIHELP_UNREAD_TASK = 505;
    public static final int TYPE_AIHELP_USER_LOGIN = 506;
    public static final int TYPE_AIHELP_ENTERPRISE_AUTH = 507;

    /**
     * Mirrors the latest INITIALIZATION result. onAIHelpInitResult also pushes the same value into
     * AIHelpBridge.
     */
    private boolean isAIHelpInit = false;

    /**
     * Init order matters: the SDKs get the Activity before the static reference and the init flag
     * are set. MelteviaSDK.onCreate runs only after initSDK has been started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The static manager is replaced on each onCreate, so permission callbacks are tied to the
        // newest instance.
        permissionManager = PermissionManager.getInstance(this);
        SDKWrapper.shared().init(this);
        // The static reference must be set before initSDk, which passes activity to
        // MelteviaSDK.initSDK, and before any static JS entry point runs.
        AppActivity.activity = this;
        Log.i(TAG, "====开始初始化SDK====");
        // This flag is set before initSDk runs so that a jsInitSDK call arriving while init is
        // still pending only sets isCallInit and waits for the callback. Without it, a second
        // MelteviaSDK.initSDK would start.
        AppActivity.isInitSdkIng = true;
        AppActivity.initSDk(); //调用初始化直接在oncreate里调用
        MelteviaSDK.onCreate(this, savedInstanceState);
        // Registers the login, switch and logout listeners. The results they receive go to script
        // through callJs.
        initSdkCall();
    }


    /**
     * Returning false drops the touch without passing it to the game view once onDestroy has
     * begun.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 如果Activity正在销毁，不处理触摸事件，避免在销毁时调用SDK接口
        if (mIsDestroying) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void initSdkCall() {
        MelteviaSDK.setLoginCallback(new GameLoginCallBack() {
            @Override
            public void loginSuccess(LoginResult loginResult) {
                // The whole login result is serialised to JSON and escaped so it can sit inside
                // the single-quoted script argument. The trailing 0 marks success.
                String result = loginResult.toJsonString();
                Log.e(TAG, "登录成功json:" + result);
                AppActivity.callJs("SDKManager_Android.loginCallByNative('" + escapeJs(result) + "',0)");
                // After each successful login, event type 1020 is reported with no role attached.
                SubmitExtraDataParams submitExtraDataParam = SubmitExtraDataParams.parse(1020, (RoleParams) null);
                MelteviaSDK.gameEvent(activity, submitExtraDataParam, "");
                Log.e(TAG, "登录成功");
            }

            @Override
            public void loginFail(int responseCode, int code, String msg) {
                // On failure, script receives the literal 'fail' together with the SDK's inner
                // code. responseCode is not passed on.
                AppActivity.callJs("SDKManager_Android.loginCallByNative('fail'," + code + ")");
                Log.e(TAG, "登录失败");
            }
        });

        MelteviaSDK.setSwitchCallback(new GameSwitchCallBack() {
            @Override
            public void doSwitch(boolean b) {
                // An account switch is handled exactly like a logout: crash-report user data is
                // cleared and script is told the player logged out.
                AppActivity.bwCrashClearUser();
                AppActivity.callJs("SDKManager_Android.logoutCallByNative()");
            }
        });

        MelteviaSDK.setLogoutCallback(new GameLogoutCallBack() {
            @Override
            public void logoutSuccessCallback() {
                AppActivity.bwCrashClearUser();
                AppActivity.callJs("SDKManager_Android.logoutCallByNative()");
                Log.e(TAG, "登出成功！");
                // Event 1090 is reported on logout, with its extra map filled with empty strings
                // and a friends count of zero.
                HashMap<String, Object> map = new HashMap<>();
                map.put("online_time", "");
                map.put("player_friends_num", 0);
                map.put("surplus_silver", "");
                map.put("surplus_diamond", "");
                SubmitExtraDataParams submitExtraDataParam = SubmitExtraDataParams.parse(1090, (RoleParams) null);
                submitExtraDataParam.setExtraParamsMap(map);
                MelteviaSDK.gameEvent(activity, submitExtraDataParam, "");
            }
        });
    }

    /**
     * onResume, onPause and the other lifecycle overrides call super first, then SDKWrapper, then
     * MelteviaSDK. The exceptions (onStart, onBackPressed, onConfigurationChanged,
     * onSaveInstanceState, onRestoreInstanceState, onLowMemory) call SDKWrapper before super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
        MelteviaSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        MelteviaSDK.onPause();
    }

    @Override
    protected void onDestroy() {
        // 立即标记Activity正在销毁，防止在销毁过程中调用SDK接口
        mIsDestroying = true;
        // Everything below is skipped when another Activity sits beneath this one in the task. In
        // that case the SDKs and the permission manager stay alive.
        super.onDestroy();
        // 如果不是任务根Activity，直接返回，避免在非根Activity中调用SDK接口
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
        MelteviaSDK.onDestroy();
        if (permissionManager != null) {
            permissionManager.cleanup();
        }
    }

    /**
     * Copies the content behind the URI into a new temp file in the cache directory and returns
     * its absolute path. Each call creates a fresh file. A null stream or any exception during the
     * copy returns null.
     */
    private String getPathFromContentUri(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }

            File tempFile;
            // The try-with-resources closes the provider stream whether or not the copy succeeds.
            try (InputStream in = inputStream) {
                // 创建临时文件
                tempFile = File.createTempFile("temp_image", ".jpg", getCacheDir());
                // The file is filled in 4096-byte chunks until read returns -1, so images of any
                // size are copied without loading them into memory at once.
                try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            }

            return tempFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "获取文件路径失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * A content URI yields a cached copy. Any other scheme yields uri.getPath(), which for a file
     * URI is the filesystem path. A null URI gives null.
     */
    private String getRealPathFromUri(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        String path = null;

        if ("content".equalsIgnoreCase(scheme)) {
            // 复制到缓存目录后返回临时文件路径
            path = getPathFromContentUri(uri);
        } else if ("file".equalsIgnoreCase(scheme)) {
            path = uri.getPath();
        } else {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Both SDKs see every result before the picker and crop codes are handled. The local handling
     * is chosen by the pair of request code and result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        MelteviaSDK.onActivityResult(requestCode, resultCode, data);
        // Each pick says anew whether it crops: openPhoto alone does not.
        boolean crop = isCrop;
        // The flag is cleared for every chooser result, cancelled ones included. A crop request
        // therefore never carries over to a later plain openPhoto.
        if (requestCode == FLAG_CHOOSE_IMG) {
            isCrop = false;
        }
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
            Uri uri;
            String path = null;
            // The URI is read only when the Intent carries one. A missing Intent or URI leaves
            // path null, which produces the "try again" toast below.
            if (data != null && (uri = data.getData()) != null) {
                path = getRealPathFromUri(uri);
            }
            if (!TextUtils.isEmpty(path)) {
                // 是否裁剪
                if (crop) {
                    // The crop screen gets the source path, the output directory and the square
                    // size. Its result returns under FLAG_MODIFY_FINISH, which passes the saved
                    // path to script.
                    Intent intent = new Intent(AppActivity.this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("outPath", outPath);
                    intent.putExtra("avatarSize", thumbWidth);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    try {
                        // Without cropping, the image is scaled to 1334 by 750 and thumbnailed to
                        // thumbWidth by thumbHeight at JPEG quality 75; the scaled JPEG is written
                        // to outPath (or the cache) and its path goes to the game like a crop's.
                        // A null bitmap and an exception both show the same "select correct
                        // image" toast.
                        Bitmap bitmap = Image.getScaleBitmap(path, originalWidth, originalHeight);
                        // Image.getScaleBitmap returns null for a file it cannot decode. That case
                        // shows the same toast as an exception.
                        if (bitmap == null) {
                            showToast(activity.getResources().getString(R.string.common_please_select_correct_image_file));
                        } else {
                            Bitmap bitmapThumb = Image.getThumbBitmap(bitmap, thumbWidth, thumbHeight);
                            byte[] original = Image.bitmapToBytes(bitmap, quality);
                            byte[] thumb = Image.bitmapToBytes(bitmapThumb, quality);
                            // The file name carries the current time in milliseconds, for example
                            // picked_image_1700000000000.jpg, so repeated picks in one directory
                            // do not overwrite each other.
                            File file = new File(TextUtils.isEmpty(outPath) ? getCacheDir().getPath() : outPath,
                                    "picked_image_" + System.currentTimeMillis() + ".jpg");
                            // Creates the target directory, since outPath supplied by script may
                            // not exist yet.
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(original);
                            }
                            callJs("SDKManager_Android.chooseHeadIcon('" + escapeJs(file.getPath()) + "')");
                        }
                    } catch (Exception e) {
                        showToast(activity.getResources().getString(R.string.common_please_select_correct_image_file));
                    }
                }
            } else {
                showToast(activity.getResources().getString(R.string.common_picture_exception_try_again));
            }
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
            // If the crop screen returns no path extra, escapeJs turns null into the text null,
            // and script receives the string 'null'.
            if (data != null) {
                String path = data.getStringExtra("path");
                Log.i(TAG, "收到保存后的头像地址：" + path);
                callJs("SDKManager_Android.chooseHeadIcon('" + escapeJs(path) + "')");
            }
        } else if (requestCode == FLAG_MODIFY_PREVIEW && resultCode == RESULT_CANCELED) {
            // A cancelled preview leads back to the crop screen only when both the returned path
            // and outPath are non-empty. Otherwise the user sees the "try again" toast.
            if (data != null) {
                String path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(outPath)) {
                    Intent intent = new Intent(AppActivity.this, CropImageActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("outPath", outPath);
                    intent.putExtra("avatarSize", thumbWidth);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    showToast(activity.getResources().getString(R.string.common_picture_exception_try_again));
                }
            }
        } else if (requestCode == FLAG_MODIFY_PREVIEW && resultCode == RESULT_OK) {
            // The bitmap extra is inserted into the gallery only when photo_bytes is present. The
            // logged size is the byte-array length.
            if (data != null) {
                byte[] photoByte = data.getByteArrayExtra("photo_bytes");
                String photoPath = data.getStringExtra("path");
                if (photoByte != null) {
                    Bitmap bmp = data.getParcelableExtra("bitmap");
                    MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "", "");
                    Log.e("TencentCosUpload", "photoSize =\n" + photoByte.length);
                }
            }
        }
    }

    /**
     * PermissionManager routes the result to the callback registered by requestPermission,
     * matching on the request code. Dialogs that call ActivityCompat.requestPermissions directly
     * are answered here as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelteviaSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理新的权限管理器回调
        if (permissionManager != null) {
            permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MelteviaSDK.activityAttachBaseContext(base);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        MelteviaSDK.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
        MelteviaSDK.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
        MelteviaSDK.onStop();
    }

    /**
     * SDKWrapper handles back before the default Activity behaviour runs.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        MelteviaSDK.activityOnConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
        MelteviaSDK.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
        MelteviaSDK.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps the default back handling from running. The back key is handed to
        // MelteviaSDK.backPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back key is handled entirely by MelteviaSDK. The code passed to the callback is ignored.
     */
    public void backPressed() {
        MelteviaSDK.backPressed(this, new GameBackPressedCallBack() {
            @Override
            public void backPressedCallback(int code) {

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MelteviaSDK.onWindowFocusChanged(hasFocus);
    }

    /**
     * js调用初始化sdk
     */
    public static void jsInitSDK() {
        // Under the lock: if init already succeeded, script is answered at once. Otherwise
        // isCallInit is set so the pending callback answers, and the method returns while an init
        // is still running. It only falls through to a new initSDk call when no init is in
        // progress, for example after initFail has cleared isInitSdkIng.
        synchronized (AppActivity.class) {
            if (AppActivity.isInitSdkFinish) {
                AppActivity.callJs("SDKInitManager.initSdkCallByNative('success',true)");
                return;
            }
            AppActivity.isCallInit = true;
            if (AppActivity.isInitSdkIng) {
                return;
            }
        }
        AppActivity.initSDk();
    }

    /**
     * sdk初始化
     */
    public static void initSDk() {
        // Returns early once init has succeeded. The callbacks below update the flags under the
        // same class lock that jsInitSDK uses, so a script request that arrives during init is
        // answered by exactly one callback.
        if (AppActivity.isInitSdkFinish) {
            Log.i(TAG, "====SDK無需重複初始化====");
            return;
        }
        MelteviaSDK.initSDK(activity, new GameInitCallBack() {
            @Override
            public void exInfoBack(String msg) {

            }

            @Override
            public void localGoodsCallback(String msg) {

            }

            @Override
            public void initSuccess() {
                Log.i(TAG, "====initSDK 成功====");
                synchronized (AppActivity.class) {
                    AppActivity.isInitSdkIng = false;
                    AppActivity.isInitSdkFinish = true;
                    // Crash reporting is started only after the SDK reports success, using the
                    // same Activity.
                    BWCrashInit.init(activity);
                    if (AppActivity.isCallInit) {
                        AppActivity.callJs("SDKInitManager.initSdkCallByNative('success',true)");
                        AppActivity.isCallInit = false;
                    }
                }
            }

            @Override
            public void initFail(int code, String msg) {
                Log.i(TAG, "====initSDK 失敗====");
                synchronized (AppActivity.class) {
                    AppActivity.isInitSdkIng = false;
                    if (AppActivity.isCallInit) {
                        // On failure, script receives the escaped SDK message with false. If
                        // script never asked, the failure is only logged.
                        AppActivity.callJs("SDKInitManager.initSdkCallByNative('" + escapeJs(msg) + "',false)");
                        AppActivity.isCallInit = false;
                    }
                }
            }
        });
    }

    /**
     * js調用呼叫sdk登入
     */
    public static void startLogin() {
        // Chooses the login flow from isFirstLogin: the first call tries a silent login, and later
        // calls open the login UI.
        if (AppActivity.isFirstLogin) {
            AppActivity.autoLogin();
        } else {
            AppActivity.showLogin();
        }
    }

    /**
     * js調用自動登錄
     */
    public static void autoLogin() {
        // When init has not succeeded, this returns before clearing isFirstLogin. The next
        // startLogin therefore tries auto login again instead of showing the login UI.
        if (AppActivity.isInitSdkFinish == false) {
            Log.e(TAG, "SDK未初始化成功，無法自動登錄！");
            return;
        }
        AppActivity.isFirstLogin = false;
        MelteviaSDK.autoLogin(activity);
    }

    /**
     * js調用手動登錄
     */
    public static void showLogin() {
        // Has the same init guard as autoLogin. On success it also clears isFirstLogin, so a later
        // startLogin keeps showing the login UI.
        if (AppActivity.isInitSdkFinish == false) {
            Log.e(TAG, "SDK未初始化成功，無法登錄！");
            return;
        }
        AppActivity.isFirstLogin = false;
        MelteviaSDK.showLogin(activity);
    }

    /**
     * js調用登出
     */
    public static void logout() {
        // The outcome arrives through the logout callback registered in initSdkCall.
        MelteviaSDK.logout(activity);
    }

    /**
     * js調用重新加載
     */
    public static void reloadGame() {
        // Tells script the player logged out without calling the SDK's logout, and re-arms auto
        // login for the next startLogin.
        AppActivity.isFirstLogin = true;
        AppActivity.callJs("SDKManager_Android.logoutCallByNative()");
    }

    /**
     * 判斷是否支援功能
     */
    public static boolean isFunctionSupported() {
        // Asks MelteviaSDK only about the personal-center feature.
        return MelteviaSDK.isFunctionSupported("openPersonalCenter");
    }

    /**
     * 打開個人中心
     */
    public static void openPersonalCenter() {
        // The callback's response code is passed to script unchanged. The message is dropped.
        MelteviaSDK.openPersonalCenter(activity, "", new OpenPersonalCenterCallback() {
            @Override
            public void openPersonalCenterBack(int responseCode, String msg) {
                AppActivity.callJs("SDKManager_Android.openPersonalCenterCallByNative(" + responseCode + ")");
            }
        });
    }


    /**
     * js调用充值
     *
     * @param args
     */
    public static void pay(String args) throws JSONException {
        // The JSON must hold every key read below. getString and getInt throw JSONException for a
        // missing key or a wrong type, so a bad payload reaches the caller before MelteviaSDK.pay
        // is called.
        Log.e(TAG, "充值參數" + args);
        JSONObject jo = new JSONObject(args);
        PayParams payParams = new PayParams();
        RoleParams roleParams = new RoleParams();
        roleParams.setServerId(jo.getString("gameZoneId"));
        roleParams.setServerName(jo.getString("serverName"));
        roleParams.setRoleId(jo.getString("roleId"));
        roleParams.setRoleName(jo.getString("roleName"));
        roleParams.setRoleLevel(jo.getString("roleLevel"));
        // vipLevel must be numeric, or a string that parses as an int. The other role fields are
        // read as strings.
        roleParams.setVipLevel(jo.getInt("vipLevel"));
        payParams.setRoleParams(roleParams);
        // The SDK-side extra info is empty and the coin display is 0. Only gameExInfo carries game
        // data.
        payParams.setoExInfo("");
        payParams.setOrderId(jo.getString("gameOrderId"));
        payParams.setShowCoin(0);
        payParams.setProductId(jo.getString("productId"));
        payParams.setProductDesc(jo.getString("productDesc"));
        payParams.setProductName(jo.getString("productName"));
        payParams.setGameExInfo(jo.getString("gameExInfo"));
        MelteviaSDK.pay(activity, payParams, new GamePayCallBack() {
            @Override
            public void paySuccess(String orderInfo) {
                Log.i(TAG, "充值成功");
                AppActivity.callJs("SDKManager_Android.payCallByNative(0,'" + escapeJs(orderInfo) + "')");
            }

            @Override
            public void payFail(int responseCode, int errorCode, String errorMsg, String orderId) {
                Log.i(TAG, "充值失敗,訂單號:" + orderId);
                // Script receives the SDK's inner error code and the escaped message. orderId is
                // only logged.
                AppActivity.callJs("SDKManager_Android.payCallByNative(" + errorCode + ",'" + escapeJs(errorMsg) + "')");
            }

            @Override
            public void payCancel(String orderId) {
                Log.i(TAG, "取消充值:" + orderId);
                // Cancellation is reported as code 999, with the order ID in the message slot.
                // Script can tell it apart from success (0) and the SDK's own error codes.
                AppActivity.callJs("SDKManager_Android.payCallByNative(" + 999 + ",'" + escapeJs(orderId) + "')");
            }
        });
    }


    /**
     * js调用上報遊戲數據
     *
     * @param gameEventType 事件
     * @param parameter     參數
     * @param extraParams   特殊參數
     */
    public static void gameEvent(int gameEventType, String parameter, String extraParams) {
        Log.i(TAG, "遊戲事件：" + gameEventType);
        Log.i(TAG, "遊戲事件參數：" + parameter);
        Log.i(TAG, "遊戲事件特殊參數：" + extraParams);
        // ParsePayParams builds the event parameters from the type and parameter string.
        // extraParams is attached as exInfo, and the third argument to gameEvent is null.
        SubmitExtraDataParams submitParam = ParsePayParams.parse(gameEventType, parameter);
        submitParam.setExInfo(extraParams);
        MelteviaSDK.gameEvent(activity, submitParam, null);
    }

    /***
     * js调用切换账号
     */
    public static void switchAccount() {
        MelteviaSDK.switchAccount(activity);
    }

    /**
     * js调用保存图片接口
     *
     * @param urlStr 本地图片路径
     */
    public static void saveImage(String urlStr) {
        // The path is stored in imgUrl for the save routines. From API 30 up the image is written
        // through MediaStore without asking for a permission. Below that, storage permission is
        // requested first and the save runs only when it is granted.
        Log.i(TAG, "獲取圖片地址：" + urlStr);
        AppActivity.imgUrl = urlStr;
        PermissionManager.PermissionType type = PermissionManager.PermissionType.STORAGE;

        // Android 11+ 分区存储下，保存到 MediaStore 通常不需要显式存储权限
        if (Build.VERSION.SDK_INT > 29) {
            // The SDK_INT > 29 branch writes on a background thread. It returns right away without
            // touching the permission manager.
            Log.i(TAG, "不需要申請權限保存照片");
            AppActivity.saveBitmpToGallery2();
            return;
        }

        AppActivity.requestPermission(type, new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                AppActivity.saveBitmpToGallery();
            }

            @Override
            public void onPermissionsDenied(List<String> deniedPermissions) {
                Log.i(TAG, "未开启权限:" + deniedPermissions.toString());
                AppActivity.showToast("需要存储权限才能保存图片");
            }

            @Override
            public void onPermissionRationale(List<String> deniedPermissions) {
                // The rationale dialog explains the need, then requests the still-denied
                // permissions with the STORAGE request code. The answer returns through
                // onRequestPermissionsResult to the same callback.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity)
                                .setTitle("权限申请")
                                .setMessage("保存图片需要存储权限，请在接下来弹出的系统提示中点击允许。")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(activity,
                                                deniedPermissions.toArray(new String[0]),
                                                type.requestCode);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .setCancelable(false)
                                .show();
                    }
                });
            }
        });
    }

    /**
     * 保存图片
     */
    public static void saveBitmpToGallery() {
        // An empty path is logged and nothing is saved. If decoding fails, getLoacalBitmap gives
        // null and the method returns without any toast.
        if (AppActivity.imgUrl.isEmpty()) {
            Log.e(TAG, "圖片路徑不存在：" + AppActivity.imgUrl);
            return;
        }

        Bitmap bmp = AppActivity.getLoacalBitmap(AppActivity.imgUrl);
        if (bmp != null) {
            // The current time in milliseconds serves as the gallery title, so each save gets a
            // distinct name.
            String imgName = "" + new Date().getTime();
            String result = MediaStore.Images.Media.insertImage(
                    AppActivity.activity.getContentResolver(), bmp, imgName, "Image saved to gllery"
            );
            // insertImage returns the new item's URI string, or null if the insert failed. That
            // choice picks the toast.
            if (result != null) {
                AppActivity.showToast("保存图片成功");
            } else {
                AppActivity.showToast("保存图片失败");
            }
        }
    }

    /**
     * 保存图片 Android 11+
     */
    public static void saveBitmpToGallery2() {
        // The same empty-path check as saveBitmpToGallery runs on the calling thread. Decoding and
        // writing run on a new thread, and showToast posts results back to the UI thread.
        if (AppActivity.imgUrl.isEmpty()) {
            Log.e(TAG, "圖片路徑不存在：" + AppActivity.imgUrl);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = AppActivity.getLoacalBitmap(AppActivity.imgUrl);
                    if (bmp == null) {
                        AppActivity.showToast("保存失败");
                        return;
                    }
                    // A new row is inserted with empty ContentValues. The returned URI is then
                    // opened for writing.
                    Uri outputImageUri = AppActivity.activity.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()
                    );

                    if (TextUtils.isEmpty(outputImageUri.toString())) {
                        AppActivity.showToast("保存失败");
                        return;
                    }

                    try (OutputStream outputStream = AppActivity.activity.getContentResolver().openOutputStream(outputImageUri)) {
                        // compress writes JPEG at quality 90 into the MediaStore stream. Its
                        // boolean result picks the toast. Exceptions are only printed.
                        if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                            AppActivity.showToast("保存成功");
                        } else {
                            AppActivity.showToast("保存失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 读取本地图片显示
     *
     * @param url 图片地址
     * @return 数据流转换成Bitmap图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        // A missing file raises FileNotFoundException, which is caught as an IOException and gives
        // null. A file that exists but is not an image gives null from decodeStream. The stream is
        // closed either way.
        try (FileInputStream fis = new FileInputStream(url)) {
            return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * cocos调用js方法
     *
     * @param callCmd js 代码
     */
    public static void callJs(final String callCmd) {
        // Posts to the Cocos game thread, where evalString must run, so any thread may call this.
        // Callers build the command by concatenation and wrap each string argument with escapeJs.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "調用js字符" + callCmd);
                CocosJavascriptJavaBridge.evalString(callCmd);
            }
        });
    }

    public static void bwCrashUpdateContext(String message) {
        BWCrashInit.updateContext(message);
    }

    public static void bwCrashReportJSError(String message) {
        BWCrashInit.reportJSError(message);
    }

    public static void bwCrashClearUser() {
        BWCrashInit.clearUser();
    }

    // 显示Toast
    public static void showToast(final String message) {
        // Posting to the UI thread lets background callers, such as the saveBitmpToGallery2
        // worker, show toasts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openUrl(String url) {
        // ACTION_VIEW lets the system choose the handler. If no app can open the URI,
        // startActivity throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AppActivity.activity.startActivity(intent);
    }

    public static void copyToClipboard(String text) {
        // Returns silently when called before onCreate. The clip carries the fixed label "text".
        if (activity == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static void initIM() {
        // 初始化 V2TIMSDKConfig
        V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
        // The SDK listener is registered before initSDK, so connection events from the start of
        // init are logged.
        v2TIMSDKConfig.setLogLevel(5);

        // 配置事件监听接口
        V2TIMManager.getInstance().addIMSDKListener(new V2TIMSDKListener() {
            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();
                Log.i(TAG, "IM连接成功");
            }

            @Override
            public void onConnectFailed(int code, String error) {
                Log.e(TAG, "IM连接失败" + error);
            }

            @Override
            public void onKickedOffline() {
                Log.e(TAG, "IM被踢下线");
            }
        });

        // SDKAppID
        V2TIMManager.getInstance().initSDK(activity, 0, v2TIMSDKConfig);
        // Only sound messages are handled. Each one has its download URL fetched and then its
        // transcription requested, with isMe false, so script receives it as an incoming message.
        // Other element types are ignored.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                    msg.getSoundElem().getUrl(new V2TIMValueCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i(TAG, "获取到语音下载地址" + result);
                            convertVoiceToText(msg, result, false);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            Log.e(TAG, "语音下载地址失败" + desc);
                        }
                    });
                }
            }
        });
    }

    /**
     * Transcription goes through the sound element. On success script receives the text; on error
     * it receives a fixed failure text, so the message still reaches script either way. isMe picks
     * the handler for own or received messages.
     */
    public static void convertVoiceToText(V2TIMMessage msg, String url, Boolean isMe) {
        V2TIMSoundElem elem = msg.getSoundElem();
        elem.convertVoiceToText("", new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "语音转文字成功" + result);
                if (isMe) {
                    sendCallJsAudioMsg(msg.getMsgID(), url, result, msg.getSender(), msg.getGroupID(), elem.getDuration());
                } else {
                    callJsAudioMsg(msg.getMsgID(), url, result, msg.getSender(), msg.getGroupID(), elem.getDuration());
                }
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "语音转文字失败" + desc);
                if (isMe) {
                    sendCallJsAudioMsg(msg.getMsgID(), url, "语音转文字失败", msg.getSender(), msg.getGroupID(), elem.getDuration());
                } else {
                    callJsAudioMsg(msg.getMsgID(), url, "语音转文字失败", msg.getSender(), msg.getGroupID(), elem.getDuration());
                }
            }
        });
    }

    // 转义引号、反斜杠和换行，避免拼接进JS字符串时被注入
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled. For
        // example it's\n becomes it\'s\\n, and a null value becomes the bare text null, which
        // script sees as the string 'null'.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Sends six single-quoted arguments to the incoming-message handler. The duration is quoted
     * too, so script receives it as a string.
     */
    public static void callJsAudioMsg(String msgId, String url, String msg, String sendId, String groupId, int duration) {
        callJs("audioMsgManager.nativeMessageReceived" + "('" + escapeJs(msgId) + "','" + escapeJs(url) + "','" + escapeJs(msg) + "','" + escapeJs(sendId) + "','" + escapeJs(groupId) + "','" + duration + "')");
    }

    /**
     * Same argument layout as callJsAudioMsg, but addressed to the handler for messages this user
     * sent.
     */
    public static void sendCallJsAudioMsg(String msgId, String url, String msg, String sendId, String groupId, int duration) {
        callJs("audioMsgManager.nativeSendMessageCall" + "('" + escapeJs(msgId) + "','" + escapeJs(url) + "','" + escapeJs(msg) + "','" + escapeJs(sendId) + "','" + escapeJs(groupId) + "','" + duration + "')");
    }

    /**
     * The login outcome is only logged. Script is not notified either way.
     */
    public static void loginIM(String userID, String userSig) {
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "IM登录成功");
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "IM登录失败" + desc);
            }
        });
    }

    public static boolean startRecordAudio(String sendToId) {
        // Refuses while a previous recording is still being sent. toId is stored only after this
        // check, so a refused call leaves the pending target unchanged.
        if (sendIng) {
            return false;
        }
        toId = sendToId;

        // 检查录音权限
        if (!hasPermission(PermissionManager.PermissionType.AUDIO_RECORD)) {
            // 如果权限不足，请求权限并注册回调
            requestPermission(
                    PermissionManager.PermissionType.AUDIO_RECORD,
                    new PermissionManager.PermissionCallback() {
                        // Granting permission does not start recording. The user is asked to press
                        // the button again, and the method has already returned false.
                        @Override
                        public void onPermissionsGranted() {
                            Log.d(TAG, "录音权限已授权，请重新点击录音按钮");
                            showToast("录音权限已获取，请重新点击录音按钮");
                        }

                        @Override
                        public void onPermissionsDenied(List<String> deniedPermissions) {
                            showToast("需要录音权限才能发送语音消息");
                        }

                        @Override
                        public void onPermissionRationale(List<String> deniedPermissions) {
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(activity)
                                            .setTitle("权限申请")
                                            .setMessage("发送语音消息需要录音权限，请在接下来弹出的系统提示中点击允许。")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ActivityCompat.requestPermissions(
                                                            activity,
                                                            deniedPermissions.toArray(new String[0]),
                                                            PermissionManager.PermissionType.AUDIO_RECORD.requestCode
                                                    );
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .setCancelable(false)
                                            .show();
                                }
                            });
                        }
                    }
            );
            // Returns false whenever the permission is missing, whatever the dialog outcome, so
            // script must not assume a recording started.
            return  false;
        }

        // 检查并重置现有录音器
        if (mediaRecorder != null) {
            // reset and release free the previous recorder before a new one is built, so two
            // recorders never hold the microphone together.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // 初始化新录音器
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and its
        // settings, then output file, then prepare and start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(192000);
        // The file name is fixed, so each recording overwrites the previous one. stopRecordAudio
        // builds the same path to create the message.
        String filePath = CocosHelper.getWritablePath() + "/audioMsg.m4a";
        Log.i(TAG, "輸出路徑:" + filePath);
        mediaRecorder.setOutputFile(filePath);
        // Recording stops itself after 10000 ms. The info listener then calls stopRecordAudio,
        // which sends to the stored toId.
        mediaRecorder.setMaxDuration(10000);
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecordAudio(toId);
                } else if (i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    stopRecordAudio(toId);
                }
            }
        });
        // If prepare or start throws, the method returns false.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            startRecordDuration = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "录制失败" + e.getMessage());
            return false;
        }
    }


    public static void stopRecordAudio(String sendToId) {
        if (mediaRecorder == null) {
            return;
        }
        sendIng = true;
        long now = System.currentTimeMillis();
        int duration = (int) ((now - startRecordDuration) / 1000);
        // The recorder is released here, so a later stop (after the 10 s limit stopped it) does
        // nothing; a stop that fails (too short a recording) sends nothing.
        try {
            // stop throws a RuntimeException when almost no audio was captured. That case clears
            // sendIng and sends nothing, and finally still releases the recorder.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "录音停止失败" + e.getMessage());
            sendIng = false;
            return;
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // The duration is whole seconds, truncated. For example, a start at 1000 ms and a stop at
        // 4700 ms gives (3700 / 1000) = 3.
        final V2TIMMessage message = V2TIMManager.getMessageManager().createSoundMessage(CocosHelper.getWritablePath() + "/audioMsg.m4a", duration);
        // sendToId is the third positional argument, the group ID slot of sendMessage, and the
        // receiver is null. Normal priority is used, and the flag after it is true.
        V2TIMManager.getMessageManager().sendMessage(message, null, sendToId, V2TIMMessage.V2TIM_PRIORITY_NORMAL, true, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                Log.i(TAG, "语音上传进度" + progress);
            }

            @Override
            public void onSuccess(V2TIMMessage result) {
                Log.i(TAG, "语音发送成功");
                // After the send succeeds, the uploaded URL is fetched and the message is
                // transcribed as the sender's own, with isMe true. sendIng is cleared in every
                // terminal callback so recording can resume.
                result.getSoundElem().getUrl(new V2TIMValueCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        Log.i(TAG, "获取到语音下载地址" + url);
                        convertVoiceToText(result, url, true);
                        sendIng = false;
                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.e(TAG, "语音下载地址失败" + error);
                        sendIng = false;
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "语音发送失败");
                sendIng = false;
            }
        });
    }


    /**
     * Discards the recording without sending. It does not touch sendIng, and the file at the fixed
     * path stays in place.
     */
    public static void cancelRecordAudio() {
        if (mediaRecorder == null) {
            return;
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
    }

    /**
     * Opens the system chooser for any openable image. The pick returns under FLAG_CHOOSE_IMG, and
     * if no chooser can start, the user gets a toast. It leaves isCrop as it is.
     */
    public static void openPhoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(Intent.createChooser(intent, "choose image"), FLAG_CHOOSE_IMG);

        } catch (Exception e) {
            showToast("打开相册失败");
        }
    }

    /**
     * Stores the crop settings on the live Activity before opening the chooser. For example,
     * thumbSize 200 gives a 200 by 200 thumbnail and avatarSize 200 for the crop screen.
     */
    public static void openPhotoWithCrop(int thumbSize, String path) {
        Log.e(TAG, "头像输出路径：" + path);
        Log.e(TAG, "头像尺寸:" + thumbSize);
        activity.isCrop = true;
        activity.outPath = path;
        activity.thumbWidth = thumbSize;
        activity.thumbHeight = thumbSize;
        openPhoto();
    }

    /**
     * Reports false when the Activity or manager is not ready yet, which makes startRecordAudio
     * take its request-permission branch.
     */
    public static boolean hasPermission(PermissionManager.PermissionType type) {
        if (activity != null && permissionManager != null) {
            return permissionManager.hasPermissionType(type);
        }
        return false;
    }

    /**
     * When the Activity or manager is missing, the request is dropped and the callback never
     * fires.
     */
    public static void requestPermission(PermissionManager.PermissionType type, PermissionManager.PermissionCallback callback) {
        if (activity != null && permissionManager != null) {
            permissionManager.requestPermissionType(type, callback);
        }
    }


    /**
     * 启动头像上传（JS 可直接调用这个）
     *
     * @param uploadJson 包含上传所需信息的 JSON 字符串
     */
    public static void startUploadHeadIcon(String uploadJson) {
        // Script receives 0 and the server's response on success, or 1 and an empty string on any
        // failure. Error details are only logged.
        uploadHeadIcon(uploadJson, new HeadIconUploadCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "Upload success: " + response);
                callJs("SDKManager_Android.uploadHeadIconCallByNative(0,'" + escapeJs(response) + "')");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.e(TAG, "Upload failed: " + errorCode + " - " + errorMessage);
                callJs("SDKManager_Android.uploadHeadIconCallByNative(1,'')");
            }

            @Override
            public void onProgress(int progress) {
                // 进度回调，可以根据需要使用
            }
        });
    }


    /**
     * 上传头像到服务器
     *
     * @param uploadJson JSON格式的上传参数
     *                   {
     *                   "headPath": "文件路径",
     *                   "uploadUrl": "上传接口地址",
     *                   ...其他参数
     *                   }
     * @param callback   上传回调
     */
    public static void uploadHeadIcon(String uploadJson, HeadIconUploadCallback callback) {
        // Running on the shared thread pool instead of the default serial executor lets several
        // uploads proceed at once.
        if (callback == null) {
            Log.e(TAG, "callback cannot be null");
            return;
        }
        UploadTask uploadTask = new UploadTask(uploadJson, callback);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 头像上传回调接口
     */
    public interface HeadIconUploadCallback {
        /**
         * onSuccess and onFailure are called on the main thread from onPostExecute.
         */
        void onSuccess(String response);

        void onFailure(int errorCode, String errorMessage);

        void onProgress(int progress);
    }

    /**
     * 异步上传任务
     */
    private static class UploadTask extends AsyncTask<Void, Integer, String> {
        /**
         * doInBackground does the parsing and network work on a worker thread and stores any
         * failure in errorCode and errorMessage. onPostExecute reads those fields on the main
         * thread, once the AsyncTask has handed back the result.
         */
        private String uploadJson;
        private HeadIconUploadCallback callback;
        /**
         * Stays at the unknown code unless a specific failure branch overwrites it.
         */
        private int errorCode = ERROR_CODE_UNKNOWN;
        private String errorMessage;

        // 错误码定义
        private static final int ERROR_CODE_INVALID_PARAMS = -1;
        private static final int ERROR_CODE_FILE_NOT_FOUND = -2;
        private static final int ERROR_CODE_NETWORK_ERROR = -3;
        private static final int ERROR_CODE_IO_ERROR = -4;
        private static final int ERROR_CODE_JSON_ERROR = -5;
        private static final int ERROR_CODE_UNKNOWN = -100;

        public UploadTask(String uploadJson, HeadIconUploadCallback callback) {
            this.uploadJson = uploadJson;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                // 1. 解析JSON参数
                JSONObject jsonParams = new JSONObject(uploadJson);

                // 验证必需参数
                if (!jsonParams.has("headPath") || !jsonParams.has("uploadUrl")) {
                    // Only key presence is checked. An empty string still passes and fails later,
                    // at the file check or URL parsing.
                    errorCode = ERROR_CODE_INVALID_PARAMS;
                    errorMessage = "Missing required parameters: headPath or uploadUrl";
                    return null;
                }

                String filePath = jsonParams.getString("headPath");
                String uploadUrl = jsonParams.getString("uploadUrl");

                // 2. 验证文件
                File file = new File(filePath);
                if (!file.exists() || !file.isFile()) {
                    errorCode = ERROR_CODE_FILE_NOT_FOUND;
                    errorMessage = "File not found or is not a file: " + filePath;
                    return null;
                }

                // 3. 构建multipart数据
                byte[] postData = buildMultipartData(file, jsonParams);
                // The whole body, file included, is built in memory before connecting. That is
                // what lets Content-Length below be exact.
                if (postData == null) {
                    errorCode = ERROR_CODE_IO_ERROR;
                    errorMessage = "Failed to build multipart data";
                    return null;
                }

                // 4. 创建连接
                URL url = new URL(uploadUrl);
                // The connection uses POST with output enabled, no caching, a 30 s connect timeout
                // and a 60 s read timeout.
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(30000); // 30秒连接超时
                conn.setReadTimeout(60000);    // 60秒读取超时

                // 5. 设置请求头
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                // Equals the byte length of postData. The body is written once, in full.
                conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
                conn.setRequestProperty("User-Agent", "Android Client");
                conn.setRequestProperty("connection", "Keep-Alive");

                // 6. 写入数据
                try (OutputStream outputStream = conn.getOutputStream()) {
                    // The try-with-resources closes the request stream before getResponseCode
                    // sends the request and waits for the reply.
                    outputStream.write(postData);
                    outputStream.flush();
                }

                // 7. 读取响应
                int responseCode = conn.getResponseCode();

                // Only status 200 counts as success. Any other status, even 201, is reported as a
                // network error carrying the code.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    errorCode = ERROR_CODE_NETWORK_ERROR;
                    errorMessage = "HTTP error: " + responseCode;
                    return null;
                }

                inputStream = conn.getInputStream();
                return readInputStreamToString(inputStream);

            } catch (JSONException e) {
                errorCode = ERROR_CODE_JSON_ERROR;
                errorMessage = "JSON parsing error: " + e.getMessage();
                Log.e(TAG, "JSON error", e);
            } catch (IOException e) {
                errorCode = ERROR_CODE_IO_ERROR;
                errorMessage = "IO error: " + e.getMessage();
                Log.e(TAG, "IO error", e);
            } catch (Exception e) {
                errorCode = ERROR_CODE_UNKNOWN;
                errorMessage = "Unknown error: " + e.getMessage();
                Log.e(TAG, "Unknown error", e);
            } finally {
                // 关闭资源
                if (inputStream != null) {
                    // Resources are closed on every path. A failure to close is only logged and
                    // does not change the result.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Error closing input stream", e);
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        /**
         * Any non-null body counts as success, including an empty one. null means one of the
         * failure branches set errorCode and errorMessage.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(errorCode, errorMessage);
            }
        }

        /**
         * Passes only the first value to the callback. An empty array is ignored.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values.length > 0) {
                callback.onProgress(values[0]);
            }
        }
    }

    /**
     * 构建multipart数据
     */
    private static byte[] buildMultipartData(File file, JSONObject jsonParams) throws IOException {
        // Every JSON key except headPath and uploadUrl becomes a text part, followed by the file
        // part named "file" and the closing delimiter. A JSONException is rethrown as a
        // RuntimeException, which doInBackground reports with the unknown error code.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 构建表单字段（除了文件路径和URL）
        try {
            JSONArray names = jsonParams.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    // 跳过特殊字段
                    if ("headPath".equals(key) || "uploadUrl".equals(key)) {
                        continue;
                    }

                    // optString converts non-string values to text. For example {"uid":42} becomes
                    // a part whose body is 42.
                    String value = jsonParams.optString(key,"");
                    addFormField(baos, BOUNDARY, LINE_END, key, value);
                }
            }
            // 添加文件数据
            addFileData(baos, BOUNDARY, LINE_END, "file", file);
            // 添加结束边界
            baos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes());
            // The closing delimiter has the extra trailing two dashes that mark the end of the
            // multipart body.
            return baos.toByteArray();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } finally {
            baos.close();
        }
    }

    /**
     * Writes one text part: the delimiter line, its disposition line, a blank line, the value
     * bytes and a CRLF. The name and value are written as given, without any quoting.
     */
    private static void addFormField(ByteArrayOutputStream baos, String boundary, String lineEnd,
                                     String name, String value) throws IOException {
        baos.write(("--" + boundary + lineEnd).getBytes());
        baos.write(("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd).getBytes());
        baos.write(lineEnd.getBytes());
        baos.write(value.getBytes());
        baos.write(lineEnd.getBytes());
    }

    private static void addFileData(ByteArrayOutputStream baos, String boundary, String lineEnd,
                                    String fieldName, File file) throws IOException {
        String fileName = file.getName();
        String contentType = "image/jpeg"; // 可以根据文件后缀动态设置

        // 写入文件头部
        baos.write(("--" + boundary + lineEnd).getBytes());
        // The file part always claims image/jpeg, whatever the file really is, and gives the
        // file's own name as filename.
        baos.write(("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
                + fileName + "\"" + lineEnd).getBytes());
        baos.write(("Content-Type: " + contentType).getBytes());
        baos.write(lineEnd.getBytes());
        baos.write(("Content-Transfer-Encoding: binary").getBytes());
        baos.write(lineEnd.getBytes());
        baos.write(lineEnd.getBytes());

        // 写入文件内容
        FileInputStream fis = null;
        // The file is copied in 4 KB chunks. finally closes the stream even when a read fails.
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[4096]; // 4KB缓冲区
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        // This CRLF ends the file bytes, so the next delimiter starts on its own line.
        baos.write(lineEnd.getBytes());
    }

    /**
     * 从输入流读取字符串
     */
    private static String readInputStreamToString(InputStream inputStream) throws IOException {
        // Lines are joined without their line breaks. For example, a body of {"a":1}\n{"b":2}
        // comes back as {"a":1}{"b":2}.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }


    /**
     * 处理客服消息
     *
     * @param method 方法名
     * @param args   参数（JSON字符串）
     */
    public static void onCustomerServiceMessage(String method, String args) {
        try {
            // Only "openCustomerService" does anything. "closeCustomerService" and unknown names
            // are ignored. Any exception, including a null method or missing JSON keys, is logged
            // instead of thrown.
            switch (method) {
                case "openCustomerService":
                    openCustomerService(args);
                    break;
                case "closeCustomerService":
                    break;
            }
        } catch (Exception e) {
            Log.e(CUSTOMER_SERVICE_TAG, "Failed to handle customer service message", e);
        }
    }

    private static void openCustomerService(String args) throws Exception {
        JSONObject jsonArgs = new JSONObject(args);
        // url is required, and getString throws if it is missing. apiUrl is optional and defaults
        // to an empty string.
        String url = jsonArgs.getString("url");
        String apiUrl = jsonArgs.optString("apiUrl", "");

        Log.d(CUSTOMER_SERVICE_TAG, "Opening customer service: " + url);

        // 启动独立的WebView Activity
        CustomerServiceWebViewActivity.start(activity, url, apiUrl);
    }


    /**
     * 初始化AIHelp
     */
    private void initAIHelp() {
        // Initializes AIHelp with fixed arguments, then registers one listener for each of eight
        // event types. Each listener hands the event payload to a handler, which turns it into the
        // type, state and msg1 JSON for script.
        AIHelpSupport.initialize(this, "your-domain.aihelp.net", "your-app-id", "zh_CN");
        AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String eventName, Acknowledgment acknowledgment) {
                onAIHelpInitResult(eventName);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.SESSION_OPEN, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                onAIHelpViewOpen();
            }
        });

        AIHelpSupport.registerAsyncEventListener(EventType.SESSION_CLOSE, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                onAIHelpViewClose();
            }
        });

        AIHelpSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                onAIHelpMessageArrived(s);
            }
        });

        AIHelpSupport.registerAsyncEventListener(EventType.CONVERSATION_START, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                onAIHelpConversationStart(s);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.UNREAD_TASK_COUNT, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                onAIHelpUnreadTaskCount(s);
            }
        });
        AIHelpSupport.registerAsyncEventListener(EventType.USER_LOGIN, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                onAIHelpUserLogin(s);
            }
        });

        AIHelpSupport.registerAsyncEventListener(EventType.ENTERPRISE_AUTH, new AsyncEventListener() {
            @Override
            public void onAsyncEventReceived(String s, Acknowledgment acknowledgment) {
                onAIHelpEnterpriseAuth(s);
            }
        });
    }

    /**
     * 处理AIHelp初始化结果
     *
     * @param jsonStr 初始化结果JSON
     */
    private void onAIHelpInitResult(String jsonStr) {
        // The listener's first argument is parsed as JSON here. A missing isSuccess reads as
        // false, so {"isSuccess":true} produces {"type":500,"state":1,"msg1":"1"}.
        try {
            JSONObject jsonStrObj = new JSONObject(jsonStr);
            boolean isSuccess = jsonStrObj.optBoolean("isSuccess");
            isAIHelpInit = isSuccess;
            AIHelpBridge.setAIHelpInit(isSuccess);

            String jsonString = toAIHelpJsonString(TYPE_AIHELP_INIT, isSuccess ? 1 : 0, "" + (isSuccess ? 1 : 0));
            callAIHelpCallback(jsonString);
        } catch (Exception e) {
            Log.e(TAG, "onAIHelpInitResult error", e);
        }
    }

    /**
     * Session open and close carry no payload. Both always report state 1 with msg1 "1".
     */
    private void onAIHelpViewOpen() {
        String jsonString = toAIHelpJsonString(TYPE_AIHELP_OPEN, 1, "1");
        callAIHelpCallback(jsonString);
    }

    private void onAIHelpViewClose() {
        String jsonString = toAIHelpJsonString(TYPE_AIHELP_CLOSE, 1, "1");
        callAIHelpCallback(jsonString);
    }

    private void onAIHelpMessageArrived(String jsonStr) {
        try {
            JSONObject jsonStrObj = new JSONObject(jsonStr);
            // A missing msgCount reads as 0. For example {"msgCount":3} becomes type 501, state 1,
            // msg1 "3".
            int msgCount = jsonStrObj.optInt("msgCount");
            String jsonString = toAIHelpJsonString(TYPE_AIHELP_UNREAD_MESSAGE, 1, "" + msgCount);
            callAIHelpCallback(jsonString);
        } catch (Exception e) {
            Log.e(TAG, "onAIHelpMessageArrived error", e);
        }

    }

    /**
     * The event payload is ignored, and a fixed state 1 is reported.
     */
    private void onAIHelpConversationStart(String jsonStr) {
        String jsonString = toAIHelpJsonString(TYPE_AIHELP_CONVERSATION_START, 1, "1");
        callAIHelpCallback(jsonString);
    }

    private void onAIHelpUnreadTaskCount(String jsonStr) {
        try {
            JSONObject jsonStrObj = new JSONObject(jsonStr);
            // Follows the same pattern as unread messages, using taskCount and type 505.
            int taskCount = jsonStrObj.optInt("taskCount");
            String jsonString = toAIHelpJsonString(TYPE_AIHELP_UNREAD_TASK, 1, "" + taskCount);
            callAIHelpCallback(jsonString);
        } catch (Exception e) {
            Log.e(TAG, "onAIHelpUnreadTaskCount error", e);
        }

    }

    private void onAIHelpUserLogin(String jsonStr) {
        try {
            JSONObject jsonStrObj = new JSONObject(jsonStr);
            // The login code serves as both state and msg1. For example {"code":1} gives state 1
            // and msg1 "1", and a missing code gives 0 and "0".
            int userLoginCode = jsonStrObj.optInt("code");
            String jsonString = toAIHelpJsonString(TYPE_AIHELP_USER_LOGIN, userLoginCode, "" + userLoginCode);
            callAIHelpCallback(jsonString);
        } catch (Exception e) {
            Log.e(TAG, "onAIHelpUserLogin error", e);
        }
    }

    private void onAIHelpEnterpriseAuth(String jsonStr) {
        // The raw payload goes through unparsed as msg1, so script must parse it itself.
        String jsonString = toAIHelpJsonString(TYPE_AIHELP_ENTERPRISE_AUTH, 1, jsonStr);
        callAIHelpCallback(jsonString);
    }


    /**
     * If building the JSON fails, this falls back to "{}" so script always receives a parsable
     * object.
     */
    private static String toAIHelpJsonString(int type, int state, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("state", state);
            object.put("msg1", msg);
            return object.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Script receives every AIHelp result under the single event name "AIHelpCallback" and must
     * tell events apart by the type field.
     */
    private static void callAIHelpCallback(String jsonString) {
        JsbBridge.sendToScript("AIHelpCallback", jsonString);
    }


    /**
     * 使用JSON配置初始化AIHelp
     * @param domain 域名
     * @param appId 应用ID
     * @param language 语言
     * @param additionalSupportCN 为"true"时启用中国大陆地区支持
     */
    public static void initAIHelpWithConfig(String domain, String appId, String language, String additionalSupportCN) {
        // Returns before onCreate has run. The SDK calls then run on the UI thread, and any
        // exception they throw is logged.
        if (activity == null) {
            Log.e("AIHelp", "AppActivity not initialized");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                // Only the exact lowercase text "true" enables the extra region. "TRUE" or "1"
                // leave it off.
                boolean additionalSupport = "true".equals(additionalSupportCN);

                // The region support is set before initialize, so it is already in place when init
                // starts.
                if (additionalSupport) {
                    AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.CN);
                }

                AIHelpSupport.initialize(activity, domain, appId, language);
                Log.i("AIHelp", "Initialized with domain: " + domain + ", appId: " + appId + ", language: " + language);
            } catch (Exception e) {
                Log.e("AIHelp", "Failed to initialize with config", e);
            }
        });
    }

    /**
     * 注册AIHelp事件监听器
     */
    public static void registerAIHelpListeners() {
        // Registers the same eight listeners as initAIHelp, but on the UI thread and through the
        // static activity. Events are then handled by whichever instance that field holds when
        // they arrive.
        if (activity == null) return;

        activity.runOnUiThread(() -> {
            // 初始化结果监听
            AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, (eventName, acknowledgment) -> {
                activity.onAIHelpInitResult(eventName);
            });

            // 会话打开监听
            AIHelpSupport.registerAsyncEventListener(EventType.SESSION_OPEN, (eventName, acknowledgment) -> {
                activity.onAIHelpViewOpen();
            });

            // 会话关闭监听
            AIHelpSupport.registerAsyncEventListener(EventType.SESSION_CLOSE, (eventName, acknowledgment) -> {
                activity.onAIHelpViewClose();
            });

            // 消息到达监听
            AIHelpSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL, (eventName, acknowledgment) -> {
                activity.onAIHelpMessageArrived(eventName);
            });

            // 会话开始监听
            AIHelpSupport.registerAsyncEventListener(EventType.CONVERSATION_START, (eventName, acknowledgment) -> {
                activity.onAIHelpConversationStart(eventName);
            });

            // 未读任务监听
            AIHelpSupport.registerAsyncEventListener(EventType.UNREAD_TASK_COUNT, (eventName, acknowledgment) -> {
                activity.onAIHelpUnreadTaskCount(eventName);
            });

            // 用户登录监听
            AIHelpSupport.registerAsyncEventListener(EventType.USER_LOGIN, (eventName, acknowledgment) -> {
                activity.onAIHelpUserLogin(eventName);
            });

            // 企业认证监听
            AIHelpSupport.registerAsyncEventListener(EventType.ENTERPRISE_AUTH, (eventName, acknowledgment) -> {
                activity.onAIHelpEnterpriseAuth(eventName);
            });

            Log.i("AIHelp", "Event listeners registered");
        });
    }
}
