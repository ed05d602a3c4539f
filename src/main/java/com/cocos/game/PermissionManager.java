/*
 * Wraps runtime permission checks and requests for one Activity, keeping a callback per request
 * code. requestPermissions drops permissions already granted, stores the callback, then either
 * hands rationale permissions to the callback or asks the system. The host Activity must forward
 * onRequestPermissionsResult, which removes the stored callback and reports granted or denied.
 * getInstance keeps one shared manager and replaces it whenever a different Activity is passed,
 * discarding callbacks still pending.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android权限管理器
 * 提供统一的权限请求管理
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    /**
     * Shared across callers. When it is replaced for another Activity, callbacks pending on the
     * old one are never called.
     */
    private static PermissionManager instance;
    private Activity activity;
    /**
     * Maps request code to the callback waiting for the system result. Entries leave on a result
     * or on cleanup.
     */
    private Map<Integer, PermissionCallback> callbackMap = new HashMap<>();
    
    /**
     * 权限请求回调接口
     */
    public interface PermissionCallback {
        void onPermissionsGranted();
        void onPermissionsDenied(List<String> deniedPermissions);
        /**
         * Called instead of sending the system request, so after explaining, the caller has to
         * start the request again.
         */
        void onPermissionRationale(List<String> permissions);
    }
    
    /**
     * 权限类型定义
     */
    public enum PermissionType {
        /**
         * Codes 1001–1005 are distinct and become the callbackMap keys. AUDIO_RECORD and
         * MICROPHONE ask for the same permission under different codes.
         */
        CAMERA(1001, Arrays.asList(Manifest.permission.CAMERA)),
        PHOTO(1002, Arrays.asList(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )),
        AUDIO_RECORD(1003, Arrays.asList(Manifest.permission.RECORD_AUDIO)),
        MICROPHONE(1004, Arrays.asList(Manifest.permission.RECORD_AUDIO)),
        STORAGE(1005, Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        
        public final int requestCode;
        public final List<String> permissions;
        
        PermissionType(int requestCode, List<String> permissions) {
            this.requestCode = requestCode;
            this.permissions = permissions;
        }
    }
    
    private PermissionManager(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized PermissionManager getInstance(Activity activity) {
        // Compared by identity, so a recreated Activity gets a fresh manager. After cleanup sets
        // activity to null, any non-null Activity gets a new one too.
        if (instance == null || instance.activity != activity) {
            instance = new PermissionManager(activity);
        }
        return instance;
    }
    
    /**
     * 检查单个权限是否已授予
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * 检查多个权限是否都已授予
     */
    public boolean hasPermissions(List<String> permissions) {
        // An empty list returns true.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 检查权限类型是否都已授予
     */
    public boolean hasPermissionType(PermissionType type) {
        return hasPermissions(type.permissions);
    }
    
    /**
     * 请求权限
     * @param permission 单个权限
     * @param requestCode 请求码
     * @param callback 回调
     */
    public void requestPermission(String permission, int requestCode, PermissionCallback callback) {
        requestPermissions(Arrays.asList(permission), requestCode, callback);
    }
    
    /**
     * 请求多个权限
     * @param permissions 权限列表
     * @param requestCode 请求码
     * @param callback 回调
     */
    public void requestPermissions(List<String> permissions, int requestCode, PermissionCallback callback) {
        // 检查是否已经有权限
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                permissionsToRequest.add(permission);
            }
        }
        
        // 如果没有需要请求的权限，直接回调成功
        if (permissionsToRequest.isEmpty()) {
            if (callback != null) {
                callback.onPermissionsGranted();
            }
            return;
        }
        
        // 保存回调
        if (callback != null) {
            callbackMap.put(requestCode, callback);
        }
        
        // 检查是否需要显示权限说明
        List<String> rationalePermissions = new ArrayList<>();
        // By this point a non-null callback is stored under requestCode. A second request with a
        // callback and the same code replaces the callback still pending; one without keeps it.
        for (String permission : permissionsToRequest) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationalePermissions.add(permission);
            }
        }
        
        // Rationale is only reported when a callback exists; without one the system dialog opens
        // directly. The callback stays stored either way, so a follow-up call with the same code
        // and a null callback sends the system request, and the result reaches the earlier
        // callback.
        if (!rationalePermissions.isEmpty() && callback != null) {
            callback.onPermissionRationale(rationalePermissions);
        } else {
            // 直接请求权限
            ActivityCompat.requestPermissions(activity, 
                permissionsToRequest.toArray(new String[0]), 
                requestCode);
        }
    }
    
    /**
     * 请求权限类型
     */
    public void requestPermissionType(PermissionType type, PermissionCallback callback) {
        requestPermissions(type.permissions, type.requestCode, callback);
    }
    
    /**
     * 处理权限请求结果
     * 需要在Activity的onRequestPermissionsResult中调用
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing makes each callback fire at most once. Results for codes with nothing stored,
        // such as requests made with a null callback, are only logged.
        PermissionCallback callback = callbackMap.remove(requestCode);
        if (callback == null) {
            Log.w(TAG, "未找到权限回调: " + requestCode);
            return;
        }
        
        List<String> grantedPermissions = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        
        // grantResults is read by the same index as permissions. Empty arrays, which a cancelled
        // request returns, give no denials, but are still reported through onPermissionsDenied.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }
        
        // Example: [CAMERA] with [GRANTED] reports granted, [DENIED] reports denied with [CAMERA],
        // and empty arrays report denied with an empty list.
        if (deniedPermissions.isEmpty() && grantResults.length > 0) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsDenied(deniedPermissions);
        }
    }
    
    /**
     * 清理回调
     */
    public void cleanup() {
        // After this the manager has no Activity, so callers must go through getInstance again
        // before checking or requesting.
        callbackMap.clear();
        activity = null;
    }
    
    /**
     * 获取权限说明消息
     */
    public String getPermissionRationaleMessage(PermissionType permissionType) {
        // Every current constant has its own case, so default is not reached by them. A null type
        // throws NullPointerException from the switch.
        switch (permissionType) {
            case CAMERA:
                return "需要相机权限来拍照或录制视频";
            case PHOTO:
                return "需要存储权限来访问相册和保存图片";
            case AUDIO_RECORD:
                return "需要录音权限和存储权限来录制语音消息";
            case MICROPHONE:
                return "需要麦克风权限来录制语音";
            case STORAGE:
                return "需要存储权限来保存文件";
            default:
                return "需要权限来使用此功能";
        }
    }
    
    /**
     * 获取单个权限的说明消息
     */
    public String getPermissionRationaleMessage(String permission) {
        // Permissions not listed get the generic message. A null string throws
        // NullPointerException from the String switch.
        switch (permission) {
            case android.Manifest.permission.CAMERA:
                return "需要相机权限来拍照或录制视频";
            case android.Manifest.permission.RECORD_AUDIO:
                return "需要麦克风权限来录制语音";
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "需要存储权限来访问和保存文件";
            default:
                return "需要权限来使用此功能";
        }
    }
}
