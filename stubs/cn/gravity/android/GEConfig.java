// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android, not served by any registry).
// The SDK settings: the access token, the mode and which device ids may be read.
package cn.gravity.android;

import android.content.Context;

public class GEConfig {

    public enum ModeEnum { NORMAL, DEBUG }

    final String accessToken;
    ModeEnum mode = ModeEnum.NORMAL;
    boolean androidId;
    boolean oaid;
    boolean imei;
    boolean mac;

    private GEConfig(Context context, String accessToken) {
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(context, accessToken);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public void enableAndroidId(boolean enable) {
        androidId = enable;
    }

    public void enableOAID(boolean enable) {
        oaid = enable;
    }

    public void enableIMEI(boolean enable) {
        imei = enable;
    }

    public void enableMAC(boolean enable) {
        mac = enable;
    }
}
