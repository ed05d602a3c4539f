/*
 * Loads a properties file from the app's assets and returns its entries as a flat JSON object
 * string, with every value a string. A read failure is only logged, which leaves the properties
 * empty so the result is "{}".
 */
package com.renlara.sdk.utils;

import android.content.Context;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取配置文件工具类
 */
public class ReadProperties {
    /**
     * 读取 assets 中的配置文件并转为 JSON 字符串
     *
     * @param text 配置文件名
     */
    public static String getProperties(String text) {
        Properties properties = new Properties();
        BufferedReader reader = null;

        Context context = Road7CommonLib.getContext();

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context
                    .getAssets().open(text));
            reader = new BufferedReader(inputStreamReader);
            String tempString;
            StringBuilder newString = new StringBuilder();
            // readLine strips each line terminator, and re-joining with "\n" gives Properties.load
            // uniform text.
            while (null != (tempString = reader.readLine())) {
                newString.append(tempString).append("\n");
            }
            StringReader stringReader = new StringReader(newString.toString());
            // Lines such as "key=value" become entries, and load also handles comments and escapes
            // in the Properties format.
            properties.load(stringReader);
        } catch (IOException e1) {
            LogUtils.e(e1.getMessage());
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    LogUtils.e(e2.getMessage());
                }
            }
        }
        JSONObject jsonObject = new JSONObject();

        // Iteration follows the hash table, so the key order in the JSON does not match the file.
        for (Object key : properties.keySet()) {
            try {
                jsonObject.put(key.toString(),
                        properties.getProperty(key.toString(), ""));
            } catch (JSONException e) {
                LogUtils.e(e.getMessage());
            }
        }

        return jsonObject.toString();
    }

}
