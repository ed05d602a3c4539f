/*
 * Keeps a locally cached host.json, which lists per-package host settings, in step with a CDN copy
 * identified by an MD5 in the SDK config. resHotfix proceeds only if the CDN host and MD5 are both
 * configured and PrivacyUtils.isShowPrivacy() is true, and it does its work only once per process.
 * It compares the configured MD5 with the MD5 of the file whose path is stored under
 * KEY_LOCAL_HOST_FILE_PATH. If the file is missing or the hashes differ, it starts a
 * HostUrlBaseHotfixTask thread. That thread downloads <cdnHost>/<appId>/host.json, re-checks its
 * MD5, and only then stores the file's path. readHotfixRes later reads that stored file to choose
 * a HostBean for a package id.
 */
package com.meltevia.integrate.reshotfix;

import android.text.TextUtils;

import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.reshotfix.bean.HostBean;
import com.meltevia.integrate.util.JsonUtil;
import com.renlara.sdk.common.util.CryptogramUtils;
import com.renlara.sdk.common.util.FileUtils;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.PrivacyUtils;
import com.renlara.sdk.common.util.SpUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResHotfixManager {

    /**
     * SpUtils key holding the absolute path of the last host.json whose MD5 matched. Only the task
     * writes or removes it; needUpdateHostUrl and readHotfixRes read it.
     */
    public static final String KEY_LOCAL_HOST_FILE_PATH = "key_local_host_file_path";

    /**
     * Set only after a call passes the privacy check. Calls that return early because config is
     * missing or the privacy check is false leave it false, so a later call can still start the
     * check.
     */
    private boolean isInit = false;

    private ResHotfixManager() {

    }

    private static volatile ResHotfixManager instance;

    /**
     * Double-checked locking. The volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static ResHotfixManager getInstance() {
        if (instance == null) {
            synchronized (ResHotfixManager.class) {
                if (instance == null) {
                    instance = new ResHotfixManager();
                }
            }
        }
        return instance;
    }

    public void resHotfix() {
        String hostUrlBase = SDKConfigManager.getInstance().getValue(JsonUtil.KEY_CDN_HOST_PATH);
        if (TextUtils.isEmpty(hostUrlBase)) {
            LogUtils.i("ResHotFixLog", "CDN域名未配置!");
            return;
        }
        String hostInfoFileMD5 = SDKConfigManager.getInstance().getValue(JsonUtil.KEY_HOST_INFO_FILE_MD5);
        if (TextUtils.isEmpty(hostInfoFileMD5)) {
            LogUtils.i("ResHotFixLog", "MD5未配置!");
            return;
        }
        if (PrivacyUtils.isShowPrivacy() && !isInit) {
            boolean needUpdate = needUpdateHostUrl(hostInfoFileMD5);
            if (needUpdate) {
                LogUtils.d("ResHotFixLog", "触发热更机制");
                // The download runs asynchronously, so a readHotfixRes call right after this may
                // still see the previous file or no stored path.
                new HostUrlBaseHotfixTask(SDKConfigManager.getInstance().getAppId(), hostUrlBase).start();
            }
            isInit = true;
            LogUtils.d("ResHotFixLog", "init ResHotfixPlugin success");

        }
    }

    private static final String HOST_FILE_NAME = "host.json";
    private static final String KEY_PACKAGE_ID = "packageId";
    private static final String KEY_PACKAGES = "packages";

    /**
     * Returns null when there is no stored path, the file is gone, its content is empty, nothing
     * matches, or parsing throws. A missing "packages" array or an entry without packageId throws
     * and is logged. Entries are scanned in order, and the first that equals packageId or "0"
     * wins. For [{"packageId":"0"},{"packageId":"42"}] and "42", the "0" entry is returned.
     */
    public HostBean readHotfixRes(String packageId) {

        String path = SpUtils.getString(KEY_LOCAL_HOST_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            StringBuilder sb = FileUtils.readFile(file.getAbsolutePath(), "UTF-8");
            String result = sb.toString();
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray(KEY_PACKAGES);
            LogUtils.d("ResHotFixLog", "packageId = " + packageId);
            LogUtils.d("ResHotFixLog", jsonArray.toString());
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is parsed again from its string form into its own
                    // JSONObject before packageId is compared.
                    JSONObject itemJsonObject = new JSONObject(jsonArray.get(i).toString());
                    if (itemJsonObject.getString(KEY_PACKAGE_ID).equals(packageId)) {
                        HostBean hostBean = JsonUtils.fromJson(itemJsonObject.toString(), HostBean.class);
                        LogUtils.d("ResHotFixLog", JsonUtils.toJson(hostBean));
                        return hostBean;
                    } else if ("0".equals(itemJsonObject.getString(KEY_PACKAGE_ID))) {
                        HostBean hostBean = JsonUtils.fromJson(itemJsonObject.toString(), HostBean.class);
                        LogUtils.d("ResHotFixLog", JsonUtils.toJson(hostBean));
                        return hostBean;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("ResHotFixLog", "热更文件解析异常!" + e);
        }
        return null;
    }

    /**
     * 判断是否需要更新 动态域名配置文件
     *
     * @param newMD5 最新的MD5
     * @return true 表示需要更新
     */
    private boolean needUpdateHostUrl(String newMD5) {
        // Returns true when no path is stored or the file no longer exists. Otherwise the hashes
        // are compared ignoring case, so "AB12" and "ab12" count as equal and no download starts.
        String path = SpUtils.getString(KEY_LOCAL_HOST_FILE_PATH);

        if (TextUtils.isEmpty(path)) {
            return true;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                return true;
            }
            String oldMD5 = CryptogramUtils.getFileMD5(file);
            return !newMD5.equalsIgnoreCase(oldMD5);
        }
    }

    private static class HostUrlBaseHotfixTask extends Thread {
        private final String appId;
        private final String cdnHost;

        /**
         * @param appId   游戏id
         * @param cdnHost cdn域名
         */
        private HostUrlBaseHotfixTask(String appId, String cdnHost) {
            this.appId = appId;
            // Strips every trailing slash, so "a//" becomes "a" and run builds the URL with
            // exactly one slash before appId.
            while (cdnHost.endsWith("/")) {
                cdnHost = cdnHost.substring(0, cdnHost.length() - 1);
            }
            this.cdnHost = cdnHost;

        }

        @Override
        public void run() {
            LogUtils.i("ResHotFixLog", "更新动态域名!");
            String hotfixUrl = cdnHost + "/" + appId + "/host.json";
            LogUtils.i("ResHotFixLog", "热更文件地址：" + hotfixUrl);
            try {
                File downloadFile = FileDownloadUtil.downloadFile(hotfixUrl, HOST_FILE_NAME);
                if (downloadFile == null || !downloadFile.exists()) {
                    SpUtils.remove(KEY_LOCAL_HOST_FILE_PATH);
                    LogUtils.w("ResHotFixLog", "HostUrlBaseHotfixTask.run fail!");
                    return;
                }
                // The MD5 is read from config again at run time rather than reusing the value
                // resHotfix checked.
                String expectedMD5 = SDKConfigManager.getInstance().getValue(JsonUtil.KEY_HOST_INFO_FILE_MD5);
                String fileMD5 = CryptogramUtils.getFileMD5(downloadFile);
                // On an empty or mismatched MD5, the file is deleted and the stored path cleared,
                // so readHotfixRes returns null until a later download verifies.
                if (TextUtils.isEmpty(expectedMD5) || !expectedMD5.equalsIgnoreCase(fileMD5)) {
                    downloadFile.delete();
                    SpUtils.remove(KEY_LOCAL_HOST_FILE_PATH);
                    LogUtils.w("ResHotFixLog", "HostUrlBaseHotfixTask.run md5 mismatch!");
                    return;
                }
                SpUtils.putString(KEY_LOCAL_HOST_FILE_PATH, downloadFile.getAbsolutePath());
            } catch (Exception e) {
                // Only the message is logged; the stored path is left as it was.
                LogUtils.w(e.getMessage());
            }
        }
    }
}
