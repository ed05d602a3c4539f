package com.renlara.sdk.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtils {

    /**
     * The file's UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(String path) {
        StringBuilder sb = readFile(path, "UTF-8");
        return sb == null ? null : sb.toString();
    }

    public static StringBuilder readFile(String path, String charset) {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), charset)) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            return sb;
        } catch (Exception e) {
            LogUtils.e(e.toString());
            return null;
        }
    }

    /**
     * The app's external files folder, or its internal one when there is no external storage.
     */
    public static String getStoragePath2(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
