/*
 * Runs the SDK's server initialisation: absInit stores the parameters and sends an init request,
 * retrying failures up to MAX_TIMES more times. On success it merges the returned config into
 * SDKConfigManager before reporting. On a DNS lookup failure it can switch the base URL once to an
 * alternate address taken from config, and later retries pick it up because they reuse the same
 * InitParams object. Success and failure both start resource hotfixing and track event 18000.
 * Failure then reports to the game through GameCallBackHelper; success does too, unless
 * isAbstractFirst is set, in which case it hands over to PocketUserComponent instead.
 */
package com.meltevia.integrate.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.meltevia.integrate.analysis.AbsProcessEventHelper;
import com.meltevia.integrate.api.SDKMeltevia;
import com.meltevia.integrate.bean.InitParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.component.PocketUserComponent;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.meltevia.integrate.network.request.AbsInitRequest;
import com.meltevia.integrate.plugins.DataLogPlugin;
import com.meltevia.integrate.reshotfix.ResHotfixManager;
import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.data.config.Constants;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InitHelper {
    /**
     * Set once the alternate address has been applied; after that no further switch is attempted.
     */
    private boolean mEnableAlternateIP = false;
    private InitParams initParams;
    private static final int MAX_TIMES = 10;


    private static class Holder {
        private static final InitHelper INSTANCE = new InitHelper();
    }

    private InitHelper() {
    }

    public static InitHelper getInstance() {
        return Holder.INSTANCE;
    }

    public InitParams getInitParams() {
        return initParams;
    }

    public void absInit(InitParams params) {
        initParams = params;
        AbsProcessEventHelper.trackProcessEvent(17000);
        connectNet(params, 0, MAX_TIMES);
    }

    private void connectNet(final InitParams initParams, final int times, final int maxTimes) {
        AbsInitRequest request = new AbsInitRequest(initParams);
        request.startInit(new RequestCallBack<SDKConfigData>() {
            @Override
            public void onSuccess(SDKConfigData data) {
                SDKConfigManager.getInstance().mergeData(data);
                updateInvalidDeviceList(data.getValue("illegalDevices"));
                //更新各个插件的配置信息
                DataLogPlugin.getInstance().updateRDataConfig();

                absInitOnSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                // The alternate-address check runs before the retry, so the next request already
                // uses a switched base URL.
                enableAlternateIPIfNeed(message);
                retryConnect(initParams, code, message, times, maxTimes);
            }
        });
    }

    private void retryConnect(final InitParams initParams, int code, String message, int times, int maxTimes) {
        // With times starting at 0 and maxTimes 10, a failure at times 0 to 9 triggers one more
        // request, and a failure at times 10 ends init. At most 11 requests are sent, back to
        // back, with no delay.
        if (times < maxTimes) {
            final int curTimes = times + 1;
            LogUtils.d("abstract init retry " + curTimes + "/" + maxTimes);
            connectNet(initParams, curTimes, maxTimes);
        } else {
            absInitOnFailure(code, message);
        }
    }


    private void absInitOnSuccess() {

        LogUtils.d("====聚合层初始化成功====");
        ResHotfixManager.getInstance().resHotfix();

        AbsProcessEventHelper.trackProcessEvent(18000, Constants.getSuccessExtraMap());

        if (SDKMeltevia.getInstance().isAbstractFirst()) {
            AbsProcessEventHelper.trackProcessEvent(11000);
            Activity activity = SDKMeltevia.getInstance().getContext();
            // A missing, finishing or destroyed activity ends init as failure 111101 instead of
            // starting PocketUserComponent.
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                GameCallBackHelper.initFail(111101, "activity is destroyed");

                return;
            }
            PocketUserComponent.getInstance().init(activity, SDKConfigManager.getInstance().getData());
        } else {
            GameCallBackHelper.initSuccess();
        }


    }

    private void absInitOnFailure(int code, String message) {

        LogUtils.d("====聚合层初始化失败====" + ":" + code + "," + message);
        // Resource hotfixing is started on this path too, so it runs however init ends.
        ResHotfixManager.getInstance().resHotfix();
        Map<String, Object> extra = Constants.getFailExtraMap(code, message);
        AbsProcessEventHelper.trackProcessEvent(18000, extra);
        GameCallBackHelper.initFail(code, message);


    }

    /**
     * 是否启用备用IP
     *
     * @param errMsg 错误信息
     */
    private void enableAlternateIPIfNeed(String errMsg) {
        if (mEnableAlternateIP) {
            return;
        }
        LogUtils.e("abstract init failed:" + errMsg);
        // DNS解析出错
        if (errMsg != null && errMsg.contains("No address associated with hostname")) {
            LogUtils.e("****************** enable alternate ip start ******************");
            String ip = SDKConfigManager.getInstance().getValue("abstractAlternateGameUrl");
            // An empty alternate address leaves the flag unset, so a later DNS failure checks the
            // config again.
            if (TextUtils.isEmpty(ip)) {
                return;
            }
            SDKConfigManager.getInstance().updateConfigValue("gameUrl", ip);
            initParams.setBaseUrl(ip);
            mEnableAlternateIP = true;
            LogUtils.e("****************** enable alternate ip end ******************");
        }
    }

    private void updateInvalidDeviceList(String invalidDeviceList) {
        LogUtils.i("更新无效设备列表：" + invalidDeviceList);
        // An empty value is ignored; a single entry becomes a one-item list.
        // "x,y" becomes the list [x, y].
        if (TextUtils.isEmpty(invalidDeviceList)) {
            return;
        }
        // split does not trim, so "x, y" yields "x" and " y", the second with a leading space.
        List<String> deviceList = Arrays.asList(invalidDeviceList.split(","));
        DeviceUtils.updateInvalidDeviceList(deviceList);
    }


}
