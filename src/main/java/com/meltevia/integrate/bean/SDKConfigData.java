/*
 * Key-value store of SDK configuration backed by Properties, built either from a Properties object
 * or from a JSON string through parse. Only the Properties constructor with a non-null argument
 * loads hot-fix hosts. The no-arg constructor and parse skip that step, so their host getters go
 * straight to the fallback sources. Both host getters take the first non-empty source and strip
 * trailing slashes.
 */
package com.meltevia.integrate.bean;

import android.text.TextUtils;

import com.meltevia.integrate.helper.InitHelper;
import com.renlara.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class SDKConfigData {
    private final Properties configs;
    private AbsInitConfigBean absInitConfigBean;

    public SDKConfigData(Properties pro) {
        this.configs = new Properties();
        if (pro != null) {
            Set<Object> keys = pro.keySet();
            for (Object key : keys) {
                this.put(key.toString(), pro.getProperty(key.toString()));
            }
            //解析热更
            this.absInitConfigBean = new AbsInitConfigBean(this.getValue("packageId"));
        }
    }

    public SDKConfigData() {
        this(null);
    }

    /**
     * Splits on commas without trimming. "a,b" gives two entries, "a" gives a one-element
     * immutable list, and a missing or empty value gives a new modifiable list. The split result
     * is fixed-size.
     */
    public List<String> getGameUrlList() {
        String gameUrlList = this.getValue("gameUrlList");
        if (TextUtils.isEmpty(gameUrlList)) {
            return new ArrayList<>();
        } else {
            if (gameUrlList.contains(",")) {
                return Arrays.asList(gameUrlList.split(","));
            } else {
                return Collections.singletonList(gameUrlList);
            }
        }
    }

    /**
     * Sources are tried in order: the hot-fix aggregation host, then the base URL from
     * InitHelper's init params, then the gameUrl config value. For example, with no hot-fix data
     * and no init params, a gameUrl of "abc//" returns "abc".
     */
    public String getAbstractHost() {
        String newHost = "";
        if (this.absInitConfigBean != null) {
            newHost = this.absInitConfigBean.getAbstractHostUrl();
        }
        if (newHost == null || TextUtils.isEmpty(newHost)) {
            //获取不到热更域名,则取手动填入的域名
            InitParams initParams = InitHelper.getInstance().getInitParams();
            if (initParams != null) {
                newHost = initParams.getBaseUrl();
            }
            if (newHost == null || TextUtils.isEmpty(newHost)) {
                //获取不到则取配置中的值
                newHost = this.getValue("gameUrl");
            }
        }
        //移除结尾斜线
        if (newHost == null) {
            // Reached only when the last source is missing, so callers get an empty string rather
            // than null.
            LogUtils.e("abstract gameUrl is null !");
            return "";
        }
        // The loop removes every trailing slash, not just one. A host of "/" becomes an empty
        // string.
        while (newHost.endsWith("/")) {
            newHost = newHost.substring(0, newHost.length() - 1);
        }
        return newHost;
    }

    /**
     * Works like getAbstractHost but has only two sources, the hot-fix channel host and then
     * sdk_client_url, with no init-params step.
     */
    public String getChannelHost() {
        String newHost = "";
        if (this.absInitConfigBean != null) {
            newHost = this.absInitConfigBean.getChannelHostUrl();
        }
        if (newHost == null || TextUtils.isEmpty(newHost)) {
            //获取不到则取配置中的值
            newHost = this.getValue("sdk_client_url");
        }

        //移除结尾斜线
        if (newHost == null) {
            LogUtils.e("abstract sdk_client_url is null !");
            return "";
        }
        while (newHost.endsWith("/")) {
            newHost = newHost.substring(0, newHost.length() - 1);
        }
        return newHost;
    }

    public Set<Object> keySet() {
        return this.configs.keySet();
    }

    public void put(String key, String value) {
        this.configs.put(key, value);
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public String getValue(String key) {
        return getValue(key, null);
    }

    /**
     * Checking contains first means the default applies only to missing keys, never to keys that
     * are present.
     */
    public String getValue(String key, String defaultValue) {
        if (contains(key)) {
            return this.configs.getProperty(key);
        }
        return defaultValue;
    }

    /**
     * Skips keys whose value is JSON null or has empty text, and stores nested objects, arrays and
     * numbers as their toString text. Unparsable input is logged and yields an empty config rather
     * than null.
     */
    public static SDKConfigData parse(String json) {
        SDKConfigData newSdkConfigData = new SDKConfigData();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = object.get(key);
                if (value == null || value == JSONObject.NULL || TextUtils.isEmpty(value.toString())) {
                    continue;
                }
                newSdkConfigData.put(key, value.toString());
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return newSdkConfigData;
    }

    @Override
    public String toString() {
        // Lists every stored key with its value, one per line, after a header giving the entry
        // count.
        Set<Object> keySet = this.configs.keySet();
        StringBuilder builder = new StringBuilder("渠道配置数据为(size: " + keySet.size() + ")：\n");
        for (Object key : keySet) {
            builder.append(key.toString()).append(":").append(getValue(key.toString())).append("\n");
        }
        return builder.toString();
    }
}
