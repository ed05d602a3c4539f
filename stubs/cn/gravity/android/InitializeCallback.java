// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android, not served by any registry).
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject response, JSONObject extra);

    void onFailed(String errorMsg, JSONObject extra);
}
