/*
 * Builds one log line per event. transform() starts from RDataUtil's public info map, adds the
 * generic event fields, then the channel, user and role fields read from RDataLogInstance at that
 * moment, then the subclass fields from putEventFields, then the properties, and serializes the
 * map to JSON. Subclasses only override putEventFields, and everything else is shared.
 */
package com.renlara.sdk.data.event.base;

import com.renlara.sdk.common.util.AppUtils;
import com.renlara.sdk.common.util.DeviceUtils;
import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.data.RDataLogInstance;
import com.renlara.sdk.data.bean.ChannelInfo;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.config.RDataKey;
import com.renlara.sdk.data.interfaces.IRoleInfo;
import com.renlara.sdk.data.interfaces.IUserInfo;
import com.renlara.sdk.data.tools.RDataUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An event as reported: its source, its bean and its own properties. transform() turns it into
 * the log line that is stored and sent, with the device, channel, user and role fields.
 */
public class TrackEvent {
    private final EventSource source;
    private final EventBean eventBean;
    private final Map<String, Object> properties;

    public TrackEvent(EventSource source, EventBean eventBean) {
        // With no properties, transform() sends an empty object.
        this(source, eventBean, null);
    }

    public TrackEvent(EventSource source, EventBean eventBean, Map<String, Object> properties) {
        this.source = source;
        this.eventBean = eventBean;
        this.properties = properties;
    }

    public String getEventName() {
        return eventBean.getEventName();
    }

    /**
     * Puts the fields of the event's own kind (process, page, click).
     */
    protected void putEventFields(Map<String, Object> log) {
    }

    public RDataEvent transform() {
        RDataLogInstance instance = RDataLogInstance.getInstance();
        Map<String, Object> log = RDataUtil.getPublicInfo();
        log.put(RDataKey.EVENT_NAME, eventBean.getEventName());
        log.put(RDataKey.EVENT_DESCRIPTION, eventBean.getDescription());
        log.put(RDataKey.EVENT_SOURCE, source.name());
        log.put(RDataKey.TYPE, "track");
        // A fresh random id on each transform() call, whereas LIFECYCLE_ID comes from the shared
        // instance.
        log.put(RDataKey.UUID, UUID.randomUUID().toString());
        log.put(RDataKey.TIME, RDataUtil.getTime());
        log.put(RDataKey.LIFECYCLE_ID, instance.getUuid());
        String deviceNo = DeviceUtils.getDeviceNo();
        log.put(RDataKey.DEVICE_ID, deviceNo);
        // The device number fills both the device id and the distinct id.
        log.put(RDataKey.DISTINCT_ID, deviceNo);
        log.put(RDataKey.BUNDLE_ID, AppUtils.getPackageName());
        ChannelInfo channel = instance.getChannelInfo();
        // This block and the user and role blocks below are skipped while the instance holds none,
        // so events logged before then lack those keys.
        if (channel != null) {
            log.put(RDataKey.APP_ID, channel.getAppId());
            log.put(RDataKey.PACKAGE_ID, channel.getPackageId());
            log.put(RDataKey.CHANNEL_ID, channel.getChannelId());
            log.put(RDataKey.SUB_CHANNEL_ID, channel.getSubChannelId());
            log.put(RDataKey.SDK_VERSION, channel.getSdkVersion());
            log.put(RDataKey.SDK_ABSTRACT_VERSION, channel.getSdkAbstractVersion());
        }
        IUserInfo user = instance.getiUserInfo();
        if (user != null) {
            log.put(RDataKey.ACCOUNT_ID, user.getPlatformAccount());
            log.put(RDataKey.GAME_USER_ID, user.getGameUserId());
            log.put(RDataKey.ACCOUNT_LOGIN_TYPE, user.getAccountType());
        }
        IRoleInfo role = instance.getiRoleInfo();
        if (role != null) {
            log.put(RDataKey.GAME_ZONE_ID, role.getGameZoneId());
            log.put(RDataKey.ROLE_ID, role.getRoleId());
            log.put(RDataKey.ROLE_NICKNAME, role.getRoleNickName());
            log.put(RDataKey.ROLE_LEVEL, role.getRoleLevel());
            log.put(RDataKey.ROLE_VIP_LEVEL, role.getVipLevel());
        }
        // Called after all shared fields, so a subclass that writes an existing key replaces it.
        putEventFields(log);
        // Runs after putEventFields, so subclass fields go through the same step, and before the
        // properties are added.
        RDataUtil.removeNullValue(log);
        // Put last, so an event without properties still carries an empty object.
        log.put(RDataKey.PROPERTIES, properties == null ? new HashMap<>() : properties);
        // The row id is 0 here because RDataDBHelper assigns the real id on insert. The JSON is
        // built now, so later changes to the properties map do not alter this event.
        return new RDataEvent(0, eventBean.getEventName(), JsonUtils.toJson(log));
    }
}
