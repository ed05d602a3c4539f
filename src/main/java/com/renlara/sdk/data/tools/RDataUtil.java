/*
 * Gathers device, app and environment values for log records and assembles the shared ones into a
 * map keyed by RDataKey constants through getPublicInfo. Expensive or stable values are computed
 * once and kept in static fields, with zero, null or empty meaning "not yet computed". The
 * emulator flag is persisted through SpUtils instead. Screen, density and memory lookups go
 * through Road7CommonLib.getContext(), so that context must be available before they are first
 * called. removeNullValue then strips empty entries in place from the assembled map, so callers
 * never see keys with null or empty values.
 */
package com.renlara.sdk.data.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.common.util.AppUtils;
import com.renlara.sdk.common.util.AppsFlyerUtils;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.common.util.NetWorkUtils;
import com.renlara.sdk.common.util.SpUtils;
import com.renlara.sdk.data.RDataLogInstance;
import com.renlara.sdk.data.config.RDataKey;
import com.renlara.sdk.data.interfaces.ILogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class RDataUtil {

    /**
     * Null until getCpuInfo first runs. After that it holds the same map for the life of the
     * process, even when the frequency read failed.
     */
    private static Map<String, Object> cpuInfo = null;

    /**
     * An empty string means not yet computed. getMemoryInfo declares a local variable with the
     * same name, which is why it writes and reads this field as RDataUtil.memoryInfo.
     */
    private static String memoryInfo = "";

    /**
     * SharedPreferences key under which isEmulator stores "1" or "0" so that detection is not
     * repeated once a value is saved.
     */
    private final static String ROAD7_EMULATOR_STATE = "ROAD7_EMULATOR_STATE";

    /**
     * Zero acts as the "not yet measured" marker for width, height and density. A failed lookup
     * leaves them at 0, so the next call tries again.
     */
    private static int screenWidth = 0;          // 当前机型屏幕宽度
    private static int screenHeight = 0;         // 当前机型屏幕高度
    private static float density = 0;

    private static String networkType;
    /**
     * Cached carrier string. It is only reused once it is non-empty, so an empty or null result is
     * looked up again on the next call.
     */
    private static String carrierType;

    /**
     * Throws even when the constructor is reached through reflection, so the class is used only
     * through its static methods.
     */
    private RDataUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Delegates to the RDataLogInstance singleton on each call rather than holding the logger in a
     * field.
     */
    public static ILogger getLogger() {
        return RDataLogInstance.getInstance().getLogger();
    }

    /**
     * Builds a new map on every call, so callers may modify the result. APP_VERSION and
     * CLIENT_VERSION both receive the same version name.
     */
    public static Map<String, Object> getPublicInfo() {
        Map<String, Object> publicInfoMap = new HashMap<>();
        publicInfoMap.put(RDataKey.OS, "Android");
        // 客户端系统类型 1 表示 Android ; 2 表示 IOS
        publicInfoMap.put(RDataKey.OS_SOURCE, 1);
        publicInfoMap.put(RDataKey.OS_VERSION, DeviceUtils.getOperatorOs());
        publicInfoMap.put(RDataKey.DEVICE_MODEL, DeviceUtils.getModel());
        publicInfoMap.put(RDataKey.MANUFACTURER, DeviceUtils.getManufacturer());
        // Height is read before width. Both getters fill both cached fields, so the width call
        // below returns the value cached here without a second window lookup.
        publicInfoMap.put(RDataKey.SCREEN_HEIGHT, RDataUtil.getScreenHeight());
        publicInfoMap.put(RDataKey.SCREEN_WIDTH, RDataUtil.getScreenWidth());
        publicInfoMap.put(RDataKey.APP_VERSION, RDataUtil.getVersionName());
        // 客户端发送一条日志的时候的版本(产品版本/app版本)
        publicInfoMap.put(RDataKey.CLIENT_VERSION, RDataUtil.getVersionName());
        publicInfoMap.put(RDataKey.NETWORK_TYPE, RDataUtil.getNetWorkType());
        publicInfoMap.put(RDataKey.CARRIER, RDataUtil.getNetOperator());
        publicInfoMap.put(RDataKey.ZONE_OFFSET, RDataUtil.getTzOffset());
        publicInfoMap.put(RDataKey.SYSTEM_LANGUAGE, RDataUtil.geLanguage());
        // 是否模拟器，0 表示否，1 表示是
        publicInfoMap.put(RDataKey.SIMULATOR, RDataUtil.isEmulator());
        publicInfoMap.put(RDataKey.APPSFLYER_ID, AppsFlyerUtils.getAppsFlyerId());
        // Entries whose value is null, an empty string or an empty collection, map or array are
        // dropped, so for example NETWORK_TYPE is absent when Wi-Fi is not connected. Numeric
        // values such as OS_SOURCE 1, and the string "0", are kept.
        return removeNullValue(publicInfoMap);
    }


    /**
     * 获取当前时区的时间偏移值（小时）
     *
     * @return UTC+(-)offset
     */
    public static int getTzOffset() {
        Calendar calendar = Calendar.getInstance();
        // The offset for the current instant includes daylight saving, and integer division
        // truncates toward zero. For example, UTC+5:30 gives 19800000 / 3600000 = 5, and UTC-3:30
        // gives -12600000 / 3600000 = -3.
        return TimeZone.getDefault().getOffset(calendar.getTimeInMillis()) / 3600000;
    }

    /**
     * 获取系统时间
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getTime() {
        // A new formatter is created per call, and it formats in the default time zone. Locale.US
        // keeps the digits ASCII regardless of the device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return simpleDateFormat.format(new Date());
    }

    /**
     * 判断当前手机是否是模拟器 0-非模拟器 1-模拟器，结果缓存在本地
     *
     * @return 0 非模拟器，1 模拟器
     */
    public static String isEmulator() {
        String emulatorState = SpUtils.getString(ROAD7_EMULATOR_STATE);
        // The stored value is empty only before the first successful save, so EmulatorDetector
        // runs once and later calls just read the stored string.
        if (TextUtils.isEmpty(emulatorState)) {
            boolean emulator = EmulatorDetector.isEmulator();
            emulatorState = emulator ? "1" : "0";
            SpUtils.putString(ROAD7_EMULATOR_STATE, emulatorState);
        }
        return emulatorState;
    }

    /**
     * 获取版本名称
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        return AppUtils.getVersionName();
    }

    /**
     * 获取语言 ,语言按照符合BCP-47规范的APP系统语言信息填入
     *
     * @return String
     */
    public static String geLanguage() {
        Locale language = Locale.getDefault();
        // Only Chinese gets a script subtag. A zh locale with country CN yields "zh-Hans", and any
        // other zh country, or none at all, yields "zh-Hant". Every other locale returns just the
        // language code, so en-US gives "en".
        if (language.getLanguage().equals("zh")) {
            if (language.getCountry().equals("CN")) {
                return language.getLanguage() + "-Hans";
            } else {
                return language.getLanguage() + "-Hant";
            }
        } else {
            return language.getLanguage();
        }
    }

    /**
     * 网络类型 目前是 wifi
     *
     * @return String
     */
    public static String getNetWorkType() {
        // Not cached, so each call reflects the current connection. Any non-Wi-Fi state returns an
        // empty string, which getPublicInfo then drops.
        if (NetWorkUtils.isWifiConnect()) {
            return "wifi";
        }
        return "";
    }

    /**
     * 获取运营商信息 mnc,sim卡(without sim card mnc=“”)
     *
     * @return mnc
     */
    public static Object getNetOperator() {
        // Looks the carrier up only while the cache is empty or null.
        if (TextUtils.isEmpty(carrierType)) {
            carrierType = NetWorkUtils.getNetOperator();
        }
        return carrierType;
    }


    /**
     * 获取当前屏幕密度
     *
     * @return 返回当前屏幕密度
     */
    public static float getScreenDensity() {
        // Reads the display density from the application resources once, then serves it from the
        // cache.
        if (density == 0) {
            Context context = Road7CommonLib.getContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        }
        return density;
    }

    /**
     * 获取屏幕宽度px
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth() {
        // Width and height are filled together, so whichever getter runs first caches both values.
        if (screenWidth == 0) {
            Context context = Road7CommonLib.getContext();
            WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowService != null) {
                // On API 30 and later, the bounds of the current window metrics are used. Older
                // versions read the default display's metrics. If the window service or display is
                // null, the value stays 0.
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowMetrics windowMetrics = windowService.getCurrentWindowMetrics();
                    Rect bounds = windowMetrics.getBounds();
                    screenWidth = bounds.width();
                    screenHeight = bounds.height();
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    Display display = windowService.getDefaultDisplay();
                    if (display != null) {
                        display.getMetrics(metrics);
                        screenWidth = metrics.widthPixels;
                        screenHeight = metrics.heightPixels;
                    }
                }
            }
        }
        return screenWidth;
    }

    /**
     * 获取屏幕高度px
     *
     * @return 屏幕高度
     */
    public static int getScreenHeight() {
        // Mirrors getScreenWidth, so this branch runs only when height is still 0, and it refills
        // both fields.
        if (screenHeight == 0) {
            Context context = Road7CommonLib.getContext();
            WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowService != null) {
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowMetrics windowMetrics = windowService.getCurrentWindowMetrics();
                    Rect bounds = windowMetrics.getBounds();
                    screenWidth = bounds.width();
                    screenHeight = bounds.height();
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    Display display = windowService.getDefaultDisplay();
                    if (display != null) {
                        display.getMetrics(metrics);
                        screenWidth = metrics.widthPixels;
                        screenHeight = metrics.heightPixels;
                    }
                }
            }
        }
        return screenHeight;
    }

    /**
     * 获取CPU的信息 cpu_count、cpu_type、cpu_frequency
     *
     * @return cpu信息
     */
    public static Map<String, Object> getCpuInfo() {
        if (cpuInfo == null) {
            Map<String, Object> cpuMap = new HashMap<>();
            try {
                // The processor count comes from the Java runtime and is stored before the file
                // read, so it survives a failure below.
                cpuMap.put("count", Runtime.getRuntime().availableProcessors());
                // 第一步使用指令，第二步执行，第三步读取输出
                ProcessBuilder cmd = new ProcessBuilder("cat", "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                Process process = cmd.start();
                InputStream is = process.getInputStream();
                InputStreamReader ir = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(ir);
                // Only the first line of the cat output is read. If the command prints nothing,
                // readLine returns null and "frequency" maps to null.
                String cpuFrequency = bufferedReader.readLine();
                bufferedReader.close();
                cpuMap.put("frequency", cpuFrequency);
            } catch (Exception ex) {
                getLogger().error(ex.getMessage());
                cpuMap.put("frequency", "");
            }
            // The "type" entry is Build.HARDWARE, added after the try block so it is present
            // whether or not the frequency read succeeded.
            cpuMap.put("type", Build.HARDWARE);
            cpuInfo = cpuMap;
        }
        return cpuInfo;
    }

    /**
     * 获取手机内存
     *
     * @return String "使用空间/总空间"
     */
    public static String getMemoryInfo() {
        // Computed once per process. The result string is never empty, so later calls return the
        // cached text.
        if (TextUtils.isEmpty(memoryInfo)) {
            Context context = Road7CommonLib.getContext();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // 内存单位Mi
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            // Despite the variable names, availableMemoryMi holds the total memory in MiB and
            // totalMemoryMi holds the available memory in MiB.
            double availableMemoryMi = memoryInfo.totalMem / (1024.0 * 1024.0);
            double totalMemoryMi = memoryInfo.availMem / (1024.0 * 1024.0);
            // The first figure is total minus available, which is the memory in use, and the
            // second is the total. For example, 4096 MiB total with 1024 MiB available gives
            // "3072.00/4096.00".
            String availableMemory = decimalFormat.format(availableMemoryMi - totalMemoryMi);
            String totalMemory = decimalFormat.format(availableMemoryMi);

            //修改单位为Mi
            RDataUtil.memoryInfo = availableMemory + "/" + totalMemory;
        }
        return RDataUtil.memoryInfo;
    }

    /**
     * Returns a new map containing only entries whose key is neither null nor empty. Values are
     * copied as they are, and the input map is not changed.
     */
    public static Map<String, Object> removeNullKey(final Map<String, Object> map) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Mutates the given map in place and returns that same map. The map's key-set iterator must
     * therefore support removal, and an unmodifiable map would throw here.
     */
    public static Map<String, Object> removeNullValue(final Map<String, Object> map) {
        Set<String> set = map.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = map.get(key);
            // Removal goes through the iterator, because calling map.remove during the loop would
            // cause a ConcurrentModificationException. Only top-level values are checked, so empty
            // values nested inside a map or collection are kept.
            remove(value, iterator);
        }
        return map;
    }

    /**
     * Removes the current key when its value is an empty String, Collection, Map or Object array,
     * or null. All other values, including 0 and false, are kept.
     */
    private static void remove(Object value, Iterator<String> iterator) {
        if (value instanceof String) {
            String str = (String) value;
            if (TextUtils.isEmpty(str)) {
                iterator.remove();
            }
        } else if (value instanceof Collection) {
            Collection<?> col = (Collection<?>) value;
            if (col.isEmpty()) {
                iterator.remove();
            }
        } else if (value instanceof Map) {
            Map<?, ?> temp = (Map<?, ?>) value;
            if (temp.isEmpty()) {
                iterator.remove();
            }
        } else if (value instanceof Object[]) {
            Object[] objects = (Object[]) value;
            if (objects.length == 0) {
                iterator.remove();
            }
        } else if (value == null) {
            iterator.remove();
        }
    }
}
