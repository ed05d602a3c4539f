/*
 * Downloads a URL with HTTP GET into a local file and returns that file, or null on any failure.
 * The two-argument form picks a cache directory and passes its path to the three-argument form.
 * That form creates the directory if needed, requires a 200 response, and streams the body to disk
 * in 8 KB chunks. If an exception interrupts the copy, it deletes the partial file. Both forms do
 * network I/O on the calling thread, and ResHotfixManager calls them from its worker thread.
 */
package com.meltevia.integrate.reshotfix;

import android.content.Context;
import android.os.Environment;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadUtil {

    /**
     * Returns null if the common library has no Context yet. Otherwise the file is written into
     * the cache directory under the given name, and FileOutputStream truncates any earlier file
     * with that name.
     */
    public static File downloadFile(String urlString, String filename) {
        Context context = Road7CommonLib.getContext();
        if (context == null) {
            LogUtils.e("ResHotFixLog", "Context 为空，无法获取存储路径");
            return null;
        }

        File cacheDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }

        // getExternalCacheDir can return null even while storage reports mounted, so the internal
        // cache directory covers both that case and unmounted storage.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        String savePath = cacheDir.getAbsolutePath();
        LogUtils.i("ResHotFixLog", "文件存储路径:" + savePath);

        return downloadFile(urlString, savePath, filename);
    }

    /**
     * 下载文件到指定目录
     * @param urlString 下载地址
     * @param savePath 保存路径
     * @param filename 保存文件名
     * @return 下载成功返回File对象，失败返回null
     */
    public static File downloadFile(String urlString, String savePath, String filename) {
        // file stays null until the response check passes, so the catch block deletes something
        // only once writing may have begun.
        HttpURLConnection connection = null;
        File file = null;

        try {
            // 确保目录存在
            File dir = new File(savePath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    LogUtils.e("ResHotFixLog", "创建下载目录失败: " + savePath);
                    return null;
                }
            }

            // 连接服务器
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");      // 设置请求方式
            connection.setConnectTimeout(5000);      // 设置连接超时时间
            connection.setReadTimeout(10000);        // 设置读取超时时间
            // 判断响应码
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.i("ResHotFixLog", "下载失败，响应码：" + connection.getResponseCode());
                return null;
            }

            // 准备文件
            file = new File(dir, filename);

            // 使用try-with-resources确保流正确关闭
            try (InputStream is = connection.getInputStream();
                 FileOutputStream fos = new FileOutputStream(file)) {

                // read returns -1 only at end of stream, and each chunk writes just len bytes, so
                // a short final read of 100 bytes adds 100 bytes, not 8192.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();

            }

            LogUtils.i("ResHotFixLog", "下载成功: " + file.getAbsolutePath());
            return file;

        } catch (Exception e) {
            // 下载失败，清理不完整的文件
            if (file != null && file.exists()) {
                file.delete();
            }
            LogUtils.e("ResHotFixLog", "下载异常：" + e.getMessage());
            return null;

        } finally {
            // Runs on success, on the early return for a bad status, and on exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
