/*
 * Implements ITalk as a pass-through: every interface method forwards to a PocketTalkAdapter
 * loaded from plugin_talk.xml by init, and answers with a fixed fallback when nothing is loaded.
 * Callers run init to load the plugin, then initSDK on it, then the channel and audio calls;
 * initSDK or any other call before init does nothing. The join methods report -4 for a missing
 * component, the other int methods return 0, the boolean methods return false, and the void
 * methods return silently.
 */
package com.meltevia.integrate.component;

import android.content.Context;

import com.meltevia.integrate.ComponentFactory;
import com.meltevia.integrate.adapter.PocketTalkAdapter;
import com.meltevia.integrate.api.ITalk;

public class PocketTalkComponent implements ITalk {
    private static PocketTalkComponent instance;

    /**
     * Package-private rather than private, so code in this package can create instances that do
     * not share the singleton's loaded component.
     */
    PocketTalkComponent () {

    }

    public static PocketTalkComponent getInstance() {
        if (PocketTalkComponent.instance == null) {
            PocketTalkComponent.instance = new PocketTalkComponent();
        }

        return PocketTalkComponent.instance;
    }
    /**
     * Null until init runs, and null again if a later init gets null from the factory; every
     * method tests it first.
     */
    private ITalk talkComponent;

    public void init(Context context) {
        // Each call reloads the plugin description and replaces talkComponent, even with null, so
        // a second init whose factory result is null disables the component.
        ComponentFactory.getInstance().loadComponentInfo(context, "plugin_talk.xml");

            // The factory result must be a PocketTalkAdapter or the cast throws
            // ClassCastException; it is then held through its ITalk type.
            this.talkComponent = (PocketTalkAdapter) ComponentFactory.getInstance()
                    .initComponent(10);
    }

    @Override
    public void initSDK(Context context) {
        // Before init this does nothing, so initSDK must follow init.
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.initSDK(context);
    }

    @Override
    public int unInit() {
        // talkComponent is kept after unInit, so later calls still reach the adapter.
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.unInit();
    }

    @Override
    public int joinChannelSingleMode(String userID, String channelID, int userRole, boolean isAutoRecvChannelID) {
        // -4 is the only fallback that marks a missing component; the other int methods return 0,
        // which a caller cannot tell apart from an adapter result of 0.
        if (this.talkComponent == null) {
            return -4;
        }
        return this.talkComponent.joinChannelSingleMode(userID, channelID, userRole, isAutoRecvChannelID);
    }

    @Override
    public int joinChannelMultiMode(String userID, String channelID, int userRole, boolean isAutoRecvChannelID) {
        // Same -4 fallback as the single-mode join.
        if (this.talkComponent == null) {
            return -4;
        }
        return this.talkComponent.joinChannelMultiMode(userID, channelID, userRole, isAutoRecvChannelID);
    }

    @Override
    public int speakToChannel(String channelID) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.speakToChannel(channelID);
    }

    @Override
    public int leaveChannelMultiMode(String channelID) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.leaveChannelMultiMode(channelID);
    }

    @Override
    public int leaveChannelAll() {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.leaveChannelAll();
    }

    @Override
    public int setWhiteUserList(String channelID, String whiteUserList) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setWhiteUserList(channelID, whiteUserList);
    }

    /**
     * maxNum and autoNotify pass through unchecked; with no component, 0 is returned and no user
     * list is requested.
     */
    @Override
    public int getChannelUserList(String channelID, int maxNum, boolean autoNotify) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.getChannelUserList(channelID, maxNum, autoNotify);
    }

    @Override
    public int setListenOtherVoice(String userID, boolean openOrClose) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setListenOtherVoice(userID, openOrClose);
    }

    /**
     * kickTime goes to the adapter as given; no range check happens here.
     */
    @Override
    public int kickOtherFromChannel(String userID, String channelID, int kickTime) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.kickOtherFromChannel(userID, channelID, kickTime);
    }

    @Override
    public int setOutputToSpeaker(boolean useSpeaker) {
        // useSpeaker is forwarded as is; 0 comes back when nothing is loaded.
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setOutputToSpeaker(useSpeaker);
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setSpeakerMute(mute);
    }

    @Override
    public boolean getSpeakerMute() {
        // False here means either unmuted or not loaded; getMicrophoneMute and
        // getUseMobileNetworkEnabled share this ambiguity.
        if (this.talkComponent == null) {
            return false;
        }
        return this.talkComponent.getSpeakerMute();
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setMicrophoneMute(mute);
    }

    @Override
    public boolean getMicrophoneMute() {
        if (this.talkComponent == null) {
            return false;
        }
        return this.talkComponent.getMicrophoneMute();
    }

    @Override
    public void setAutoSendStatus(boolean enabled) {
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setAutoSendStatus(enabled);
    }

    @Override
    public void setVolume(int vol) {
        // vol reaches the adapter unvalidated; getVolume reports 0 when nothing is loaded.
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setVolume(vol);
    }

    @Override
    public int getVolume() {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.getVolume();
    }

    @Override
    public int setOtherMicMute(String userID, boolean mute) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setOtherMicMute(userID, mute);
    }

    @Override
    public int setOtherSpeakerMute(String userID, boolean mute) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setOtherSpeakerMute(userID, mute);
    }

    @Override
    public int setReleaseMicWhenMute(boolean releaseWhenMute) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setReleaseMicWhenMute(releaseWhenMute);
    }

    @Override
    public int setExitCommModeWhenHeadsetPlugin(boolean enabled) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setExitCommModeWhenHeadsetPlugin(enabled);
    }

    @Override
    public boolean releaseMicSync() {
        // False is returned both for a missing component and for an adapter result of false.
        if (this.talkComponent == null) {
            return false;
        }
        return this.talkComponent.releaseMicSync();
    }

    @Override
    public boolean resumeMicSync() {
        if (this.talkComponent == null) {
            return false;
        }
        return this.talkComponent.resumeMicSync();
    }

    @Override
    public void setUseMobileNetworkEnabled(boolean enabled) {
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setUseMobileNetworkEnabled(enabled);
    }

    @Override
    public boolean getUseMobileNetworkEnabled() {
        if (this.talkComponent == null) {
            return false;
        }
        return this.talkComponent.getUseMobileNetworkEnabled();
    }

    @Override
    public int pauseChannel() {
        // pauseChannel and resumeChannel each return 0 without a component, so a pause then resume
        // on an unloaded component reports 0 twice and changes nothing.
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.pauseChannel();
    }

    @Override
    public int resumeChannel() {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.resumeChannel();
    }

    @Override
    public void setVadCallbackEnabled(boolean enabled) {
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setVadCallbackEnabled(enabled);
    }

    /**
     * maxLevel is forwarded as is; 0 is returned if nothing is loaded.
     */
    @Override
    public int setMicLevelCallback(int maxLevel) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setMicLevelCallback(maxLevel);
    }

    @Override
    public int setFarendVoiceLevelCallback(int maxLevel) {
        if (this.talkComponent == null) {
            return 0;
        }
        return this.talkComponent.setFarendVoiceLevelCallback(maxLevel);
    }

    @Override
    public void setRecordingTimeMs(int iTimeMs) {
        // iTimeMs goes straight to the adapter; like setPlayingTimeMs, nothing happens before
        // init.
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setRecordingTimeMs(iTimeMs);
    }

    @Override
    public void setPlayingTimeMs(int iTimeMs) {
        if (this.talkComponent == null) {
            return;
        }
        this.talkComponent.setPlayingTimeMs(iTimeMs);
    }
}
