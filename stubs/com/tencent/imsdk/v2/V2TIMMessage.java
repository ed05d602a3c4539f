// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
// A message; this stand-in knows sound messages only.
package com.tencent.imsdk.v2;

public class V2TIMMessage {

    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    final String msgID;
    final V2TIMSoundElem soundElem;
    String sender;
    String groupID;

    V2TIMMessage(String msgID, V2TIMSoundElem soundElem) {
        this.msgID = msgID;
        this.soundElem = soundElem;
    }

    public int getElemType() {
        return V2TIM_ELEM_TYPE_SOUND;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    public String getGroupID() {
        return groupID;
    }
}
