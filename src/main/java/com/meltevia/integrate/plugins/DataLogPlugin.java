/*
 * Wraps the RDataLogAnalytics singleton in a lazily created singleton that builds its
 * configuration from SDK config data, forwards lifecycle calls and turns game-submitted data codes
 * into named tracking events. init and updateRDataConfig read SDKConfigManager data through
 * getRDataConfig, and they pass nothing to analytics when that data, the project or the log URL is
 * missing. gameEvent merges the caller's extra params with the code and exInfo and wraps the role
 * params in an IRoleInfo. It then dispatches on the code to handlers that update user or role info
 * on analytics around sending their event, and unknown codes become events named by the number.
 */
package com.meltevia.integrate.plugins;

import android.text.TextUtils;

import com.meltevia.integrate.MelteviaState;
import com.meltevia.integrate.analysis.AbsProcessEventHelper;
import com.meltevia.integrate.analysis.process.event.StartUpProcessEvent;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SDKConfigData;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.manager.SDKConfigManager;
import com.renlara.sdk.common.util.IntegerUtils;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.common.util.ObjectUtils;
import com.renlara.sdk.common.util.PrivacyUtils;
import com.renlara.sdk.data.RDataLogAnalytics;
import com.renlara.sdk.data.bean.ChannelInfo;
import com.renlara.sdk.data.bean.ClickBean;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.bean.PageBean;
import com.renlara.sdk.data.bean.ProcessBean;
import com.renlara.sdk.data.config.RDataConfig;
import com.renlara.sdk.data.event.ClickEvent;
import com.renlara.sdk.data.event.PageViewEvent;
import com.renlara.sdk.data.event.base.EventSource;
import com.renlara.sdk.data.event.base.TrackEvent;
import com.renlara.sdk.data.interfaces.IRoleInfo;
import com.renlara.sdk.data.interfaces.IUserInfo;
import com.renlara.sdk.data.tools.RDataUtil;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataLogPlugin {


    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance, not a partly published one.
     */
    private static volatile DataLogPlugin INSTANCE;
    /**
     * Threshold in whole days since the last login at or beyond which reportReEngagement sends the
     * back_30 event.
     */
    public static final int RETURN_TYPE_30_DAYS = 30;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static DataLogPlugin getInstance() {

        if (INSTANCE == null) {
            synchronized (DataLogPlugin.class) {
                if (INSTANCE == null) {
                    RDataLogAnalytics analytics = RDataLogAnalytics.getInstance();
                    INSTANCE = new DataLogPlugin(analytics);
                }
            }
        }
        return INSTANCE;
    }

    private final RDataLogAnalytics analytics;

    private DataLogPlugin(RDataLogAnalytics analytics) {
        ObjectUtils.assertNotNull(analytics);
        this.analytics = analytics;
    }

    /**
     * When getRDataConfig returns null, analytics is never initialized and only the error logged
     * by getRDataConfig shows why.
     */
    public void init() {
        RDataConfig rDataConfig = getRDataConfig(SDKConfigManager.getInstance().getData());
        if (rDataConfig != null) {
            analytics.init(rDataConfig);
            LogUtils.d("init DataLogPlugin success");
        }
    }

    public void updatePrivacyState(boolean showPrivacy) {
        analytics.updatePrivacyState(showPrivacy);
    }

    /**
     * Same config path as init but calls updateConfig, for config data that changed after init.
     */
    public void updateRDataConfig() {
        RDataConfig rDataConfig = getRDataConfig(SDKConfigManager.getInstance().getData());
        if (rDataConfig != null) {
            analytics.updateConfig(rDataConfig);
            LogUtils.d("init updateRDataConfig success");
        }
    }

    public void onResume() {
        analytics.onResume();
    }

    public void onPause() {
        analytics.onPause();
    }

    public void onDestroy() {
        analytics.onDestroy();
    }

    /**
     * Sends a GAME-source event whose bean has the given token and an empty description.
     */
    public void trackEvent(String eventToken, Map<String, Object> map) {
        EventBean eventBean = new EventBean(eventToken, "");
        trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
    }

    /**
     * Type 0, 1 and 2 cast eventBean to ProcessBean, PageBean and ClickBean. The caller must pass
     * the matching subtype or the cast throws ClassCastException. Any other type value is sent as
     * a plain TrackEvent.
     */
    public void trackEvent(int type, EventBean eventBean, Map<String, Object> map) {
        // A null bean is logged and dropped before any cast is tried.
        if (eventBean == null) {
            LogUtils.e("EventBean is empty ！");
            return;
        }
        if (type == 0) {
            trackEvent(new StartUpProcessEvent(EventSource.GAME, (ProcessBean) eventBean, map));
        } else if (type == 1) {
            trackEvent(new PageViewEvent(EventSource.GAME, (PageBean) eventBean, map));
        } else if (type == 2) {
            trackEvent(new ClickEvent(EventSource.GAME, (ClickBean) eventBean, map));
        } else {
            trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
        }
    }


    public void trackEvent(TrackEvent event) {
        analytics.trackEvent(event);
    }

    /**
     * The assertNotNull on params comes first because every later step reads from params.
     */
    public void gameEvent(SubmitExtraDataParams params) {
        ObjectUtils.assertNotNull(params);
        int code = params.getCode();
        // Copies the extra params into a new map so the puts below never change the caller's map;
        // code and exInfo are put after putAll, so they overwrite any same-named extra keys.
        HashMap<String, Object> map = new HashMap<>();
        Map<String, Object> paramsMap = params.getExtraParamsMap();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            map.putAll(paramsMap);
        }
        map.put("code", code);
        map.put("exInfo", params.getExInfo());
        // Built for every code, even those that ignore it; the wrapper keeps the RoleParams
        // reference and reads its fields only when a getter is called.
        IRoleInfo roleInfo = getIRoleInfo(params.getRoleParams());

        // 1090 logs out, 1020 logs in, 1024 enters the game and also notifies
        // AbsProcessEventHelper, 1040 creates a role, 1042 levels up, and 9999 is a custom event
        // described by exInfo JSON.
        switch (code) {
            case 1090:
                logout(map);
                break;
            case 1020:
                login(getIUserInfo(), map);
                break;
            case 1024:
                enterGame(roleInfo, map);
                AbsProcessEventHelper.enterGame();
                break;
            case 1040:
                createRole(roleInfo, map);
                break;
            case 1042:
                roleLevelUp(roleInfo, map);
                break;
            case 9999:
                customEvent(params.getExInfo(), map);
                break;
            // Any other code is tracked under its own number as token, e.g. code 1050 sends an
            // event with token "1050" carrying the merged map.
            default:
                EventBean eventBean = new EventBean(String.valueOf(code), "");
                trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
                break;
        }

    }

    /**
     * User info is set on analytics before the client_login event is tracked; the wrapper comes
     * from getIUserInfo, so it is never null here.
     */
    private void login(IUserInfo userInfo, HashMap<String, Object> map) {
        //客户端登录
        analytics.updateUserInfo(userInfo);
        EventBean eventBean = new EventBean("client_login", "客户端登录");
        trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
        // A missing login result yields 0 from getLastLoginTime, which reportReEngagement treats
        // as unknown and skips.
        reportReEngagement(userInfo.getLastLoginTime());
    }

    /**
     * 回流
     *
     * @param lastLoginTime 最后登录的时间
     */
    private void reportReEngagement(long lastLoginTime) {
        // Zero or negative means no known last login, so no re-engagement is judged.
        if(lastLoginTime <= 0){
            return;
        }
        long currentTime = System.currentTimeMillis();
        long timeDifference = currentTime - lastLoginTime;
        // A last login time in the future, e.g. from a skewed clock, gives a negative gap and is
        // ignored.
        if(timeDifference < 0){
            return;
        }
        // toDays truncates: a gap of 29 days 23 hours gives 29 and sends nothing, while exactly 30
        // days gives 30 and sends back_30.
        long days = TimeUnit.MILLISECONDS.toDays(timeDifference);
        RDataUtil.getLogger().debug("距离上次登录已过去: " + days + " 天");
        if(days >= RETURN_TYPE_30_DAYS){
            EventBean eventBean = new EventBean("back_30", "回流");
            // Unlike the other events, this one uses the ABSTRACT source and carries no param map.
            trackEvent(new TrackEvent(EventSource.ABSTRACT, eventBean));
        }
    }

    /**
     * Role info is updated before the createRole event is tracked.
     */
    private void createRole(IRoleInfo roleInfo, Map<String, Object> map) {
        //创建角色
        analytics.updateRoleInfo(roleInfo);
        EventBean eventBean = new EventBean("createRole", "创建角色");
        trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
    }

    /**
     * Role info is updated before the enterGame event is tracked.
     */
    private void enterGame(IRoleInfo roleInfo, Map<String, Object> map) {
        //进入游戏
        analytics.updateRoleInfo(roleInfo);
        EventBean eventBean = new EventBean("enterGame", "进入游戏");
        trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
    }

    /**
     * Role info is updated before the roleLevel event is tracked.
     */
    private void roleLevelUp(IRoleInfo roleInfo, Map<String, Object> map) {
        //角色升级
        analytics.updateRoleInfo(roleInfo);
        EventBean eventBean = new EventBean("roleLevel", "角色升级");
        trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
    }

    /**
     * online_time is rewritten as a BigInteger parsed from its string form, e.g. a Long 3600
     * becomes BigInteger 3600; a value like "12.5" throws NumberFormatException, which is logged,
     * and the original value stays in the map.
     */
    private void logout(Map<String, Object> map) {
        //处理 java.math.BigInteger
        if (map.containsKey("online_time")) {
            try {
                Object onlineTime = map.get("online_time");
                if (onlineTime != null) {
                    BigInteger onlineTimeBigInt = new BigInteger(onlineTime.toString());
                    map.put("online_time", onlineTimeBigInt);
                }
            } catch (NumberFormatException e) {
                LogUtils.e("online_time 转换失败：" + e.getMessage());
            }
        }
        //登出
        EventBean eventBean = new EventBean("logout", "客户端登出");
        trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
        // Role and user info are cleared only after the logout event is sent, so that event is
        // tracked while both are still set.
        analytics.updateRoleInfo(null);
        analytics.updateUserInfo(null);
    }

    /**
     * exInfo must be a JSON object with string fields eventToken and eventName; bad JSON, a
     * missing key or a null exInfo throws, and any exception is logged and the event dropped.
     */
    private void customEvent(String exInfo, HashMap<String, Object> map) {
        try {
            JSONObject jsonObject = new JSONObject(exInfo);
            String eventToken = jsonObject.getString("eventToken");
            String eventName = jsonObject.getString("eventName");
            map.put("event_token", eventToken);
            map.put("event_description", eventName);

            // The bean token is always customEvent; the caller's own token and name travel in the
            // map as event_token and event_description.
            EventBean eventBean = new EventBean("customEvent", eventName);
            trackEvent(new TrackEvent(EventSource.GAME, eventBean, map));
        } catch (Exception e) {
            LogUtils.e("9999 event error：" + e.getMessage());
        }
    }


    /**
     * Captures the login result once, at call time; each getter falls back to 0 or "" only when
     * that result is null, and otherwise returns the result's field as is, null included.
     */
    private IUserInfo getIUserInfo() {
        LoginResult loginResult = MelteviaState.getInstance().getResult();
        return new IUserInfo() {

            @Override
            public int getAccountType() {
                if (loginResult == null) {
                    return 0;
                } else {
                    return loginResult.getLoginWay();
                }
            }

            @Override
            public String getGameUserId() {
                if (loginResult == null) {
                    return "";
                } else {
                    return loginResult.getUserId();
                }
            }

            @Override
            public String getPlatformAccount() {
                if (loginResult == null) {
                    return "";
                } else {
                    return loginResult.getThirdAccount();
                }
            }

            @Override
            public String getEmail() {
                if (loginResult == null) {
                    return "";
                } else {
                    return loginResult.getEmail();
                }
            }

            @Override
            public String getPhoneNumber() {
                if (loginResult == null) {
                    return "";
                } else {
                    return loginResult.getPhoneNumber();
                }
            }

            @Override
            public String getRegisterTime() {
                if (loginResult == null) {
                    return "";
                } else {
                    return loginResult.getRegisterTime();
                }
            }

            @Override
            public long getLastLoginTime() {
                if (loginResult == null) {
                    return 0;
                } else {
                    return loginResult.getLastLoginTime();
                }
            }
        };
    }


    /**
     * Each string getter returns "" when roleParams or its field is null, and the level getters
     * return 0 when roleParams is null.
     */
    private IRoleInfo getIRoleInfo(RoleParams roleParams) {
        return new IRoleInfo() {
            @Override
            public String getGameZoneId() {
                //游戏区服 ID
                if (roleParams != null && roleParams.getServerId() != null) {
                    return roleParams.getServerId();
                } else {
                    return "";
                }
            }

            @Override
            public String getGameZoneName() {
                //游戏区服名称
                if (roleParams != null && roleParams.getServerName() != null) {
                    return roleParams.getServerName();
                } else {
                    return "";
                }
            }

            @Override
            public String getRoleId() {
                //游戏角色 ID
                if (roleParams != null && roleParams.getRoleId() != null) {
                    return roleParams.getRoleId();
                } else {
                    return "";
                }
            }

            @Override
            public String getRoleNickName() {
                //游戏角色名称
                if (roleParams != null && roleParams.getRoleName() != null) {
                    return roleParams.getRoleName();
                } else {
                    return "";
                }
            }

            @Override
            public int getVipLevel() {
                //Vip 等级
                if (roleParams == null) {
                    return 0;
                } else {
                    return roleParams.getVipLevel();
                }
            }

            @Override
            public int getRoleLevel() {
                //游戏角色等级
                if (roleParams == null) {
                    return 0;
                } else {
                    // Role level is held as a string and parsed with 0 passed as the fallback
                    // value.
                    return IntegerUtils.parseInt(roleParams.getRoleLevel(), 0);
                }
            }

            @Override
            public String getRoleType() {
                if (roleParams != null && roleParams.getRoleType() != null) {
                    return roleParams.getRoleType();
                } else {
                    return "";
                }
            }

            @Override
            public String getRoleTypeId() {
                if (roleParams != null && roleParams.getRoleTypeId() != null) {
                    return roleParams.getRoleTypeId();
                } else {
                    return "";
                }
            }

            @Override
            public String getRoleGender() {
                if (roleParams != null && roleParams.getRoleGender() != null) {
                    return roleParams.getRoleGender();
                } else {
                    return "";
                }
            }

            @Override
            public String getFightPower() {
                if (roleParams != null && roleParams.getFightPower() != null) {
                    return roleParams.getFightPower();
                } else {
                    return "";
                }
            }

            @Override
            public String getGuildId() {
                // The guild ID is taken from the party ID of the role params.
                if (roleParams != null && roleParams.getPartyId() != null) {
                    return roleParams.getPartyId();
                } else {
                    return "";
                }
            }
        };
    }

    /**
     * Returns null when data is null or when reportDataProject or logcenterUrl is empty; both init
     * and updateRDataConfig treat null as "do nothing".
     */
    public RDataConfig getRDataConfig(SDKConfigData data) {
        if (data == null) {
            LogUtils.e("getRDataConfig configData is null");
            return null;
        }
        String project = data.getValue("reportDataProject");
        String url = data.getValue("logcenterUrl");
        // Logging is marked closed only when logcenterClose is exactly "1", and a missing value
        // defaults to "0", i.e. open.
        String logcenterClose = data.getValue("logcenterClose", "0");
        boolean close = "1".equals(logcenterClose);

        if (TextUtils.isEmpty(project) || TextUtils.isEmpty(url)) {
            LogUtils.e("reportDataProject or logcenterUrl is null!");
            return null;
        }

        ChannelInfo channelInfo = getChannelInfo(data);

        // Debug is on only when isDebug is exactly "1", and the privacy flag is read from
        // PrivacyUtils when the config is built, not later.
        return new RDataConfig.RDataBuilder()
                .setDebug("1".equals(data.getValue("isDebug")))
                .setPrivacy(PrivacyUtils.isShowPrivacy())
                .setProject(project)
                .setLogUrl(url)
                .setClosed(close)
                .setChanelInfo(channelInfo)
                .build();
    }

    /**
     * Empty or missing subChannelId is normalized to ""; the other channel fields are set exactly
     * as read, missing ones included.
     */
    private ChannelInfo getChannelInfo(SDKConfigData data) {
        String appId = data.getValue("appId");
        ChannelInfo channelInfo = new ChannelInfo(appId);
        channelInfo.setPackageId(data.getValue("packageId"));
        channelInfo.setChannelId(data.getValue("channelId"));
        String subChannelId = data.getValue("subChannelId");
        channelInfo.setSubChannelId(TextUtils.isEmpty(subChannelId) ? "" : subChannelId);
        channelInfo.setSdkVersion(data.getValue("sdkVersion"));
        channelInfo.setSdkAbstractVersion(data.getValue("sdkAbstractVersion"));
        return channelInfo;
    }


}
