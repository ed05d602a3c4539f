/*
 * Analytics event reporter held as a lazily created singleton. init validates the config, marks
 * the instance ready, and sends start-up events. If privacy consent is set, it also drains cached
 * events. onEvent uploads an event at once, or stores it in the local database when the reporter
 * is not initialised, consent is missing, or reporting is closed. Failed uploads are stored too.
 * compensate drains that database in batches and repeats while full batches keep succeeding.
 * setPrivacy starts a drain when consent turns on, so events recorded before init or consent are
 * sent later, not lost.
 */
package com.renlara.sdk.data;

import android.text.TextUtils;

import com.renlara.sdk.common.network.RequestCallBack;
import com.renlara.sdk.common.util.ObjectUtils;
import com.renlara.sdk.common.util.SpUtils;
import com.renlara.sdk.common.util.StringUtils;
import com.renlara.sdk.data.bean.ChannelInfo;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.config.RDataConfig;
import com.renlara.sdk.data.db.RDataDBHelper;
import com.renlara.sdk.data.event.base.EventSource;
import com.renlara.sdk.data.event.base.TrackEvent;
import com.renlara.sdk.data.interfaces.ILogger;
import com.renlara.sdk.data.interfaces.IRoleInfo;
import com.renlara.sdk.data.interfaces.IUserInfo;
import com.renlara.sdk.data.request.AnalysisUploadRequest;
import com.renlara.sdk.data.tools.LogLevel;
import com.renlara.sdk.data.tools.Logger;

import java.util.List;
import java.util.UUID;

public class RDataLogInstance {

    /**
     * Missing means first run, because startUpEvent reads it with a default of true.
     */
    public static final String SP_KEY_RDATA_IS_FIRST_TIME_OPEN = "rdata_is_first_time_open";
    public static final String FUNNEL_VERSION = "7";
    /**
     * Batch size for each drain. A batch that comes back full, with 50 events, triggers another
     * round.
     */
    private static final int UPLOAD_SIZE_LIMIT = 50;
    /**
     * Static but assigned in the constructor, so it stays null until getInstance first builds the
     * singleton.
     */
    private static ILogger logger = null;
    /**
     * A random ID created once per instance, and so once per process for the singleton.
     */
    private final String uuid;
    private boolean mInit = false;
    private RDataConfig rDataConfig;

    private boolean isPrivacy;

    private IRoleInfo iRoleInfo;

    private IUserInfo iUserInfo;

    /**
     * Called only by the holder class, so one instance exists.
     */
    private RDataLogInstance() {
        uuid = UUID.randomUUID().toString();
        logger = new Logger();
    }

    public static synchronized RDataLogInstance getInstance() {
        return RDataLogInstance.DataLogInstanceHolder.DATA_LOG_INSTANCE;
    }

    public void init(RDataConfig dataConfig) {
        ObjectUtils.assertNotNull(dataConfig);
        logger.setLogLevel(dataConfig.isDebug() ? LogLevel.DEBUG : LogLevel.SUPRESS, dataConfig.isDebug());
        logger.debug("RData Project：" + dataConfig.getProject());
        logger.debug("RData Host：" + dataConfig.getLogUrl());
        // Returns before mInit is set, leaving the instance uninitialised. onEvent then only
        // stores events, and a later updateConfig calls init again.
        if (TextUtils.isEmpty(dataConfig.getProject()) || TextUtils.isEmpty(dataConfig.getLogUrl())) {
            logger.error("project or url is null !");
            return;
        }
        logger.debug("RData isPrivacy：" + dataConfig.isPrivacy());
        mInit = true;
        rDataConfig = dataConfig;
        isPrivacy = dataConfig.isPrivacy();

        // Start-up events go through onEvent before the drain. Without consent they are stored and
        // sent by a later compensate.
        startUpEvent();
        if (isPrivacy) {
            compensate();
        }
    }

    public void onResume() {
        logger.debug("onResume");
    }

    public void onPause() {
        logger.debug("onPause");
    }

    public void onDestroy() {
        logger.debug("onDestroy");
    }

    public void updateUserInfo(IUserInfo userInfo) {
        iUserInfo = userInfo;
    }

    public void updateRoleInfo(IRoleInfo roleInfo) {
        iRoleInfo = roleInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public ILogger getLogger() {
        return logger;
    }

    public String getLogUrl() {
        if (rDataConfig != null) {
            return rDataConfig.getLogUrl();
        }

        return null;
    }

    public String getProject() {
        if (rDataConfig != null) {
            return rDataConfig.getProject();
        }

        return null;
    }

    public void setPrivacy(boolean privacy) {

        // Only a change from false to true drains the cache. Setting true again, or setting false,
        // uploads nothing.
        if (privacy && !isPrivacy) {
            compensate();
        }

        isPrivacy = privacy;
    }

    public void updateConfig(RDataConfig dataConfig) {
        if (mInit) {
            // Once initialised, this only swaps the config. The privacy flag is not read from it,
            // and start-up events are not sent again.
            rDataConfig = dataConfig;
        } else {
            init(dataConfig);
        }
    }

    public ChannelInfo getChannelInfo() {
        if (rDataConfig != null) {
            return rDataConfig.getChannelInfo();
        }

        return null;
    }

    public IUserInfo getiUserInfo() {
        return iUserInfo;
    }

    public IRoleInfo getiRoleInfo() {
        return iRoleInfo;
    }

    public void onEvent(RDataEvent event) {
        logger.debug("RDataEventName:----" + event.getEventName());
        // 判断隐私政策
        if (!mInit || !isPrivacy || rDataConfig.isClosed()) {
            // 未同意隐私协议,直接存储,不发送数据
            RDataDBHelper.getInstance().insertEvent(event);
            // The mInit check comes first, so rDataConfig, which is still null before init, is
            // never dereferenced.
            return;
        }

        // Uploads this single event. The stored copy is written only if the request fails.
        AnalysisUploadRequest request = new AnalysisUploadRequest(event);
        request.enqueue(new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                logger.info("report success !");
            }

            @Override
            public void onFailure(int code, String message) {
                // 发送失败,存数据库
                RDataDBHelper.getInstance().insertEvent(event);
            }
        });
    }

    /**
     * appStart is sent on every init. ta_app_install is sent only while the stored flag is still
     * at its default of true, and the flag is cleared whether that event was uploaded or stored.
     */
    private void startUpEvent() {
        boolean isFirstTimeOpen = SpUtils.getBoolean(SP_KEY_RDATA_IS_FIRST_TIME_OPEN, true);
        EventBean eventBean = new EventBean("appStart", "启动App");
        TrackEvent event = new TrackEvent(EventSource.ABSTRACT, eventBean);
        onEvent(event.transform());
        if (isFirstTimeOpen) {
            EventBean eventBean1 = new EventBean("ta_app_install", "App激活");
            TrackEvent event1 = new TrackEvent(EventSource.ABSTRACT, eventBean1);
            onEvent(event1.transform());
            SpUtils.putBoolean(SP_KEY_RDATA_IS_FIRST_TIME_OPEN, false);
        }

    }

    /**
     * 补偿
     */
    private void compensate() {

        // 判断 是否允许发送数据 并且读取本地缓存
        if (mInit && rDataConfig.isClosed()) {
            return;
        }

        // Before init the closed flag is not checked, so a drain started from setPrivacy goes on
        // to read the cache. At most UPLOAD_SIZE_LIMIT rows are read per round.
        final List<RDataEvent> events = RDataDBHelper.getInstance().getRDataEventList(UPLOAD_SIZE_LIMIT);
        if (events == null || events.isEmpty()) {
            logger.debug("no cache data");
            return;
        }
        logger.debug("compensate data size:" + events.size());
        AnalysisUploadRequest analysisUploadRequest = new AnalysisUploadRequest(events);
        analysisUploadRequest.enqueue(new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                // 清除缓存
                boolean deleteResult = RDataDBHelper.getInstance().deleteEvents();

                // For example, 50 rows uploaded and deleted start another round from this
                // callback, while 30 rows end the drain with a table reset. If the delete fails,
                // neither branch runs.
                if (deleteResult && events.size() >= UPLOAD_SIZE_LIMIT) {
                    // 数据量过大再重复调整
                    compensate();
                }
                if (deleteResult && events.size() < UPLOAD_SIZE_LIMIT) {
                    // 达到flag,重置自增表
                    RDataDBHelper.getInstance().resetEventTable();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Rows stay in the database and are retried on the next init with consent or on
                // the next change of consent to true.
                logger.error(StringUtils.formatString("AnalysisUploadRequest request errorCode：%s,message:%s", code,
                        message));
                // 无需操作 等待下次补传
            }
        });
    }

    /**
     * The JVM initialises this class on the first getInstance call. Class initialisation is
     * thread-safe, so the instance is built exactly once.
     */
    private static final class DataLogInstanceHolder {
        static final RDataLogInstance DATA_LOG_INSTANCE = new RDataLogInstance();
    }

}
