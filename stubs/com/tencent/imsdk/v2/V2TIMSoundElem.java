// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
// A sound element: the recorded file, its duration, and once sent, the URL of the stored copy.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem {

    final String path;
    final int duration;
    String url;

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        String value = url;
        V2TIMManager.post(() -> {
            if (value != null) {
                callback.onSuccess(value);
            } else {
                callback.onError(6017, "sound not uploaded");
            }
        });
    }

    /** This stand-in has no speech recognition, so every conversion fails. */
    public void convertVoiceToText(String language, V2TIMValueCallback<String> callback) {
        V2TIMManager.post(() -> callback.onError(6013, "speech-to-text is not available in the IM stand-in"));
    }
}
