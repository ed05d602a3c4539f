/*
 * Keeps one set of SDK configuration key/value pairs for the process. init loads it once: it reads
 * an assets properties file line by line, decrypts each line and parses the result, and writes
 * fixed fallback properties if any of that fails. After that, a JSON file in the external cache
 * directory can override isGlobalSandBox, and two version files in assets can override the version
 * keys. The getters read from this data and return null or empty maps before it exists. mergeData
 * copies server-provided values over it while keeping the local channel, version and sandbox
 * entries, and, like updateConfigValue, needs data already in place from init or setData.
 */
package com.meltevia.integrate.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltevia.integrate.bean.InitParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.util.Encrypt;
import com.renlara.sdk.common.util.FileUtils;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ObjectUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * SDK配置管理
 */

public class SDKConfigManager {

    /**
     * Private, so callers reach the one instance through getInstance.
     */
    private SDKConfigManager() {
    }

    /**
     * The JVM builds the instance on the first getInstance call, which gives a single instance
     * without explicit locking.
     */
    private static class Holder {
        private static final SDKConfigManager INSTANCE = new SDKConfigManager();
    }

    public static SDKConfigManager getInstance() {
        return SDKConfigManager.Holder.INSTANCE;
    }

    /**
     * Null until init runs with a context or setData is called. getValue and the request-map
     * builders check for null; mergeData and updateConfigValue do not.
     */
    private SDKConfigData configData;

    public synchronized void init(Context context) {
        // Once data is present, later init calls return at once. The first load wins, and values
        // merged or set since are not reloaded.
        if (configData != null) return;
        // With a null context nothing is loaded and configData stays null, so a later init with a
        // context can still load it.
        if (context != null) {
            this.configData = getSDKConfigData(context);
        }
    }


    public synchronized SDKConfigData getData() {
        return configData;
    }

    /**
     * Replaces the data outright, so a later init returns early and keeps what was set here.
     */
    public synchronized void setData(SDKConfigData configData) {
        this.configData = configData;
    }

    public void updateConfigValue(String key, String value) {
        // Writes straight into the live data, and configData must already be set.
        this.configData.put(key, value);
    }


    /**
     * 合并额外的参数
     */
    public synchronized void mergeData(SDKConfigData extraData) {
        // extraData is changed in place to take the non-empty local values for the protected keys,
        // then each of its keys is copied over configData. Example: local subChannelId "7" with
        // remote "9" keeps "7"; an empty local value with remote "9" gives "9". Keys found only in
        // the local data are kept.
        SDKConfigData mergeData = updateSDKConfigDataWithLocal(extraData);
        for (Object key : mergeData.keySet()) {
            configData.put(key.toString(), mergeData.getValue(key.toString()));
        }
    }


    /**
     * 获取渠道Value
     *
     * @param key KEY
     */
    public synchronized String getValue(String key) {
        return configData == null ? null : this.configData.getValue(key);
    }

    public synchronized String getValue(String key, String defValue) {
        String value = getValue(key);
        // Null and empty both fall back: getValue("payIntervalTime", "30") returns "30" whether
        // the key is missing or stored as "".
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * 是否沙盒环境
     */
    public boolean isDebug() {
        // Only the exact text "1" counts; "true", " 1" or a missing key give false.
        return "1".equals(getValue("isGlobalSandBox"));
    }

    /**
     * 初始化参数
     *
     * @return InitParams
     */
    public InitParams getInitParams() {
        String gameUrl = getValue("gameUrl");
        String appId = getValue("appId");
        String packageId = getValue("packageId");
        // Each of the three values can be null when its key is absent or no data is loaded.
        return new InitParams(gameUrl, appId, packageId);
    }

    public String getAppId() {
        return getValue("appId");
    }

    public String getAppKey() {
        return getValue("appKey");
    }

    public String getEncryptKey() {
        return getValue("encryptKey");
    }

    /**
     * 获取公共的http请求头部参数
     *
     * @return Map
     */
    public Map<String, String> getRequestHeaders() {
        //配置请求头
        Map<String, String> header = new HashMap<>();
        // Without loaded data, the header map comes back empty rather than null.
        if (configData != null) {
            header.put("sdkVersion", configData.getValue("sdkVersion"));
            header.put("sdkAbstractVersion", configData.getValue("sdkAbstractVersion"));
        }
        return header;
    }


    /**
     * 获取公共的http请求配置参数
     *
     * @return Map
     */
    public Map<String, Object> getRequestConfigParams() {
        Map<String, Object> configMap = new HashMap<>();
        // Follows the same rule as the headers: an empty map when nothing is loaded.
        if (configData != null) {
            configMap.put("appId", configData.getValue("appId"));
            configMap.put("packageId", configData.getValue("packageId"));
            configMap.put("subChannelId", configData.getValue("subChannelId"));
            configMap.put("subChannelName", configData.getValue("subChannelName"));
            configMap.put("channelId", configData.getValue("channelId"));
            configMap.put("channelName", configData.getValue("channelName"));
            configMap.put("sdkVersion", configData.getValue("sdkVersion"));
            configMap.put("sdkAbstractVersion", configData.getValue("sdkAbstractVersion"));
        }
        return configMap;
    }

    /**
     * 更新配置文件
     *
     * @param config 远端配置
     * @return SDKConfigData
     */
    private SDKConfigData updateSDKConfigDataWithLocal(SDKConfigData config) {
        //用本地配置中的非空值覆盖远端配置
        String sourceId = this.configData.getValue("sourceId");
        if (!TextUtils.isEmpty(sourceId)) {
            config.put("sourceId", sourceId);
        }
        String childChannelId = this.configData.getValue("childChannelId");
        if (!TextUtils.isEmpty(childChannelId)) {
            config.put("childChannelId", childChannelId);
        }
        String childChannelName = this.configData.getValue("childChannelName");
        if (!TextUtils.isEmpty(childChannelName)) {
            config.put("childChannelName", childChannelName);
        }
        String subChannelId = this.configData.getValue("subChannelId");
        if (!TextUtils.isEmpty(subChannelId)) {
            config.put("subChannelId", subChannelId);
        }
        String subChannelName = this.configData.getValue("subChannelName");
        if (!TextUtils.isEmpty(subChannelName)) {
            config.put("subChannelName", subChannelName);
        }
        //更新聚合SDK版本号配置
        String sdkAbstractVersion = this.configData.getValue("sdkAbstractVersion");
        if (!TextUtils.isEmpty(sdkAbstractVersion)) {
            config.put("sdkAbstractVersion", sdkAbstractVersion);
        }
        //更新包体SDK版本号配置
        String sdkVersion = this.configData.getValue("sdkVersion");
        if (!TextUtils.isEmpty(sdkVersion)) {
            config.put("sdkVersion", sdkVersion);
        }
        //保留isGlobalSandBox配置
        String isGlobalSandBox = this.configData.getValue("isGlobalSandBox");
        if (!TextUtils.isEmpty(isGlobalSandBox)) {
            config.put("isGlobalSandBox", isGlobalSandBox);
        }
        // The object passed in is returned, now changed, so the caller's extraData also holds the
        // local values.
        return config;
    }


    /**
     * 获取SDK的配置数据
     * 其中，developer_config.properties为加密的配置文件，放置在assets目录下，读取失败时使用模拟配置
     *
     * @param context 上下文
     * @return SDKConfigData
     */
    private SDKConfigData getSDKConfigData(Context context) {
        Properties pro = new Properties();
        InputStream is = null;
        InputStreamReader isReader = null;
        InputStream stream = null;
        BufferedReader reader = null;

        try {
            final String configFileName = "developer_config.properties";

            if (context == null) {
                return null;
            }

            is = context.getAssets().open(configFileName);
            isReader = new InputStreamReader(is, StandardCharsets.UTF_8);
            reader = new BufferedReader(isReader);

            String tempString;
            StringBuilder sb = new StringBuilder();

            // Each line of the asset is decrypted on its own and the plain lines are rejoined with
            // "\n", so the file has to hold one encrypted properties line per line.
            while ((tempString = reader.readLine()) != null) {
                // 将读取成功的数据进行解密
                sb.append(Encrypt.decrypt(tempString)).append("\n");
            }
            reader.close();
            is.close();
            // The decrypted text becomes a stream again so Properties.load can parse it as
            // ordinary key=value lines.
            stream = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
            pro.load(new InputStreamReader(stream));

        } catch (Exception e1) {
            Log.e("MelteviaSDK", "get developer_config.properties wrong");
            // Any failure lands here: a missing asset, a decrypt error or a parse error. The
            // fallback properties are written over whatever pro holds by then, and loading
            // continues with the overrides below.
            setSimulateChannelConfigData(pro);
        } finally {
            // The streams are closed again here so they are released even when the try exits early
            // through an exception. An IOException while closing is only logged.
            try {
                if (is != null) {
                    is.close();
                }
                if (isReader != null) {
                    isReader.close();
                }
                if (stream != null) {
                    stream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e2) {
                Log.e("MelteviaSDK", "get developer_config.properties wrong");
            }
        }

        // From here on a config object exists even after a failed read, so the override steps
        // below always run.
        final SDKConfigData sdkConfigData = new SDKConfigData(pro);

        //读取SDK本地的配置文件，并覆盖isGlobalSandBox
        Map<String, Object> localConfig = readConfigFromLocalFile(context);
        if (localConfig != null && localConfig.containsKey("isGlobalSandBox")) {
            // Appending "" stores the value as text, whatever type the JSON map holds. Only
            // isGlobalSandBox is taken from this file.
            sdkConfigData.put("isGlobalSandBox", localConfig.get("isGlobalSandBox") + "");
        }

        //从SDK资源中读取版本号文件，覆盖SDK的版本号
        String newSdkVersion = getSdkVersion(context, "qudao_sdk_version.properties");
        // A missing version file yields null and one without SDK_VERSION yields "". In both cases
        // the value from the developer config is kept.
        if (!TextUtils.isEmpty(newSdkVersion)) {
            sdkConfigData.put("sdkVersion", newSdkVersion);
        }
        //读取聚合SDK版本号
        String abstractSdkVersion = getSdkVersion(context, "meltevia_sdk_version.properties");
        if (!TextUtils.isEmpty(abstractSdkVersion)) {
            sdkConfigData.put("sdkAbstractVersion", abstractSdkVersion);
        }
        return sdkConfigData;
    }


    private String getSdkVersion(Context context, String fileName) {
        // Any Throwable while opening or parsing the file is swallowed and the method returns
        // null. The stream is closed quietly in every case.
        if (context == null) return null;
        InputStream is = null;
        try {

            is = context.getAssets().open(fileName);
            Properties properties = new Properties();
            properties.load(is);
            String sdkVersion = properties.getProperty("SDK_VERSION", "");
            LogUtils.d(" get sdk version from " + fileName + ", version: " + sdkVersion);
            return sdkVersion;
        } catch (Throwable ex) {
            // 读取失败时返回null
        } finally {
            ObjectUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * 读取本地SDK的配置(abs_sdk_config.json)
     */
    private Map<String, Object> readConfigFromLocalFile(Context context) {
        if (context == null) return null;

        // The external cache directory can be null when shared storage is unavailable, and then no
        // local override is read.
        File externalFilesDir = context.getExternalCacheDir();
        if (externalFilesDir == null) {
            return null;
        }

        File file = new File(externalFilesDir, "abs_sdk_config.json");
        if (!file.exists()) {
            return null;
        }
        LogUtils.e("Abstract local configuration file exists, " + file.getAbsolutePath());

        String configJson = FileUtils.readFile(file.getAbsolutePath());
        // The result is whatever JsonUtils.getMap returns for the file text; getSDKConfigData
        // checks it for null before use.
        return JsonUtils.getMap(configJson);
    }

    /**
     * Written into pro when the encrypted config cannot be read. The local JSON file and version
     * files read afterwards can still replace sdkVersion and add isGlobalSandBox.
     */
    private void setSimulateChannelConfigData(Properties pro) {
        pro.setProperty("appId", "-1");
        pro.setProperty("isDebug", "1");
        pro.setProperty("logOpen", "0");
        pro.setProperty("sdkVersion", "2.0.0");
        pro.setProperty("packageId", "-1");
        pro.setProperty("channelName", "google");
        pro.setProperty("testLogOpen", "0");
    }


}
