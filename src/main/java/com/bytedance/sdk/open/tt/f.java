package com.bytedance.sdk.open.tt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.CommonConstants;
import com.bytedance.sdk.open.aweme.utils.AppUtil;
import com.bytedance.sdk.open.aweme.utils.SignatureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class f {

    public static String d = ".openauthorize.AwemeAuthorizedActivity";
    public static String e = ".share.SystemShareActivity";
    public static String f_3 = ".openshare.ShareToContactsActivity";
    public static String g_3 = ".openability.CommonAbilityActivity";
    public static String h = ".opensdk.OpenCameraActivity";

    private static final String[] i = {
            "com.ss.android.ugc.aweme.share.SystemShareActivity",
            "com.ss.android.ugc.aweme.opensdk.share.SystemShareActivity"
    };
    private final e a;
    private String c = null;
    private final Context b_3;

    public f(Context context, e appInfo) {
        this.a = appInfo;
        this.b_3 = context;
    }

    /**
     * A null context returns an empty list, and a null strategy falls back to AUTO. The returned
     * list keeps the order built below.
     */
    public static ArrayList<f> a(Context context, CommonConstants.InvokeStrategy strategy) {
        if (context == null) {
            return new ArrayList<>();
        }
        if (strategy == null) {
            strategy = CommonConstants.InvokeStrategy.AUTO; // 默认优先级AUTO
        }
        g registry = g.d();
        ArrayList<e> list = new ArrayList<>();
        switch (strategy) {
            case AUTO: {
                // Sorts a copy, so the registry's own list order is left unchanged.
                ArrayList<e> appInfoList = new ArrayList<>(registry.a);
                Collections.sort(appInfoList, new Comparator<e>() {
                    @Override
                    public int compare(e l, e r) {
                        return l.d - r.d; // 按priority升序
                    }
                });
                list.addAll(appInfoList);
                break;
            }

            /**
             * 按APP渠道单选
             */
            case HOTSOON_ONLY:
                list.add(g.a("dyhts"));
                break;
            case LITE_ONLY:
                list.add(g.a("douyinLite"));
                break;
            case DOUYIN_ONLY:
                list.add(g.a("douyin"));
                break;
            case SEARCH_ONLY:
                list.add(g.a("douyinSearch"));
                break;
            case SELECT_ONLY:
                list.add(g.a("douyinSelect"));
                break;

            /**
             * 多个应用组合
             */
            case DOUYIN_AND_LITE:
                list.add(g.a("douyin"));
                list.add(g.a("douyinLite"));
                break;
            case DOUYIN_AND_HOTSOON:
                list.add(g.a("douyin"));
                list.add(g.a("dyhts"));
                break;
            case LITE_AND_HOTSOON:
                list.add(g.a("douyinLite"));
                list.add(g.a("dyhts"));
                break;
            default:
                break;
        }
        ArrayList<f> targets = new ArrayList<>();
        for (e info : list) {
            // Keys with no registry entry yield null here and are skipped.
            if (info == null) {
                continue;
            }
            targets.add(new f(context, info));
        }
        return targets;
    }

    public String a() {
        return a.e;
    }

    public String c() {
        return a.c;
    }

    public boolean d() {
        return AppUtil.isAppInstalled(b_3, a.e);
    }

    /**
     * 仅当应用类型为1且该能力的状态为1时可用
     * @param type
     * @return
     */
    public boolean a(int type) {
        // Any app type other than 1 disables every ability.
        if (a.a != 1) {
            return false;
        }
        e.a api = a.a(type);
        return api != null && api.a == 1;
    }

    /**
     * 判断目标应用是否支持指定能力及API版本
     * @param type
     * @param apiVersion
     * @return
     */
    public boolean a(int type, int apiVersion) {
        if (!a(type)) {
            return false;
        }
        // Uses the stricter of the caller's version and the ability's minimum f. For example, a
        // requested version of 3 with f = 5 checks version 5.
        int maxVersion = Math.max(apiVersion, a.a(type).f);
        switch (type) {
            case 1: {
                // Type 1 additionally requires the package signature to match b().
                return AppUtil.isAppSupportAPI(b_3, a(), c(type), maxVersion) && f();
            }
            case 2: {
                // 只有这个用到了兼容性
                if ((apiVersion == 10003)
                        ||(apiVersion == 10007)
                        ||(apiVersion == 10008)) {
                    // 首先，匹配指定分享APP的能力
                    boolean isTargetAPISupported = AppUtil.isAppSupportAPI(b_3, a(), c(type), a.a(type).f);
                    // 特殊：douyinLite的低版本能力映射
                    if (apiVersion == 10003 && TextUtils.equals(c(), "douyinLite")) {
                        // e() also stores the matching activity class in c, which c(2) returns
                        // from then on. isTargetAPISupported was computed earlier and may have
                        // used a different path.
                        if (a.a(type).f == 1) {
                            return e();
                        }
                        return e() && isTargetAPISupported;
                    }
                    // 其它情况：以授权页面的API版本为准（不需要判断签名）
                    return AppUtil.isAppSupportAPI(b_3, a(), c(1), apiVersion - 10000) && isTargetAPISupported;
                }
                return AppUtil.isAppSupportAPI(b_3, a(), c(type), maxVersion);
            }
            case 3:
            case 4:
            case 5: {
                return AppUtil.isAppSupportAPI(b_3, a(), c(type), maxVersion);
            }
            default: {
                return false;
            }
        }
    }

    public String c(int type) {
        // A class recorded by e() takes precedence for type 2 only.
        if (type == 2 && !TextUtils.isEmpty(c)) {
            return c;
        } else {
            e.a api = a.a(type);
            if (api == null || TextUtils.isEmpty(api.e)) {
                // Falls back when the ability has no entry or an empty path. Types outside 1–5 get
                // "".
                return b(type); // 兜底：返回默认路径
            } else {
                return api.e;
            }
        }
    }

    /**
     * Builds the fallback activity name. For example, type 3 gives
     * "com.ss.android.ugc.aweme.openshare.ShareToContactsActivity", and unknown types give "".
     */
    public static String b(int type) {
        String activityName;
        switch (type) {
            case 1:
                activityName = "com.ss.android.ugc.aweme" + d;
                break;
            case 2:
                activityName = "com.ss.android.ugc.aweme" + e;
                break;
            case 3:
                activityName = "com.ss.android.ugc.aweme" + f_3;
                break;
            case 4:
                activityName = "com.ss.android.ugc.aweme" + h;
                break;
            case 5:
                activityName = "com.ss.android.ugc.aweme" + g_3;
                break;
            default:
                activityName = "";
                break;
        }
        return activityName;
    }

    /**
     * 在douyinLite中查找可用的系统分享Activity，找到后记录其类名
     * @return
     */
    private boolean e() {
        if (!d()) {
            return false; // 没安装
        }
        // The candidates are probed in array order under the fixed lite package, and the first
        // exported one wins. c is only written on success.
        for (String className : i) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.ss.android.ugc.aweme.lite", className));
            ActivityInfo activityInfo = intent.resolveActivityInfo(b_3.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
            if (activityInfo != null && activityInfo.exported) {
                c = className;
                return true;
            }
        }
        return false; // Activity不存在
    }

    /**
     * 校验目标应用的签名
     * @return
     */
    private boolean f() {
        return SignatureUtils.validateSign(b_3, a(), b());
    }

    /**
     * 读取写死的签名
     * @return
     */
    private String b() {
        String signature = "aea615ab910015038f73c47e45d21466"; // 白名单签名
        return signature;
    }

}
