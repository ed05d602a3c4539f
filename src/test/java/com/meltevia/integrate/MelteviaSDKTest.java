package com.meltevia.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.callback.GamePayCallBack;
import com.meltevia.integrate.helper.PayHelper;
import com.meltevia.integrate.manager.SDKListenerManager;
import com.meltevia.sdk.ParsePayParams;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.db.RDataDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The integration layer's jobs, called the way the game's activity calls MelteviaSDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MelteViaApplication.class)
public class MelteviaSDKTest {

    /** Records what the game is told about a payment. */
    static class PayRecorder extends GamePayCallBack {
        final List<String> answers = new ArrayList<>();

        @Override
        public void paySuccess(String successMsg) {
            answers.add("success " + successMsg);
        }

        @Override
        public void payFail(int code, int subCode, String failMsg, String orderId) {
            answers.add("fail " + subCode + " " + orderId);
        }

        @Override
        public void payCancel(String cancelMsg) {
            answers.add("cancel " + cancelMsg);
        }
    }

    @Test
    public void configDataComesFromTheEncryptedSettings() throws Exception {
        JSONObject config = new JSONObject(MelteviaSDK.getConfigData().toJsonString());
        assertEquals(3001, config.getInt("appId"));
        assertEquals("road7", config.getString("channelName"));
        assertEquals("http://127.0.0.1:18765", MelteviaSDK.getData().getValue("gameUrl"));
    }

    @Test
    public void aPayWhileAnotherRunsIsRefusedWithoutTouchingTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MelteviaState.getInstance().setInit(true);
        LoginResult login = new LoginResult();
        login.setUserId("u1");
        MelteviaState.getInstance().setResult(login);
        PayRecorder first = new PayRecorder();
        PayRecorder second = new PayRecorder();

        MelteviaSDK.pay(activity, order("first"), first);
        MelteviaSDK.pay(activity, order("second"), second);

        assertEquals(List.of("fail 111102 second"), second.answers);
        assertTrue(first.answers.isEmpty());
        assertTrue(PayHelper.getInstance().isPaying());
        assertSame(first, SDKListenerManager.getInstance().getGamePayCallback());
    }

    @Test
    public void gameEventsReachTheAnalyticsStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubmitExtraDataParams enter = ParsePayParams.parse(1024,
                "{\"gameZoneId\":\"7\",\"roleId\":\"r9\",\"roleName\":\"hero\",\"roleLevel\":\"3\"}");
        enter.setExInfo("");
        MelteviaSDK.gameEvent(activity, enter, null);
        MelteviaSDK.gameEvent(activity, SubmitExtraDataParams.parse(1090, (RoleParams) null), "");

        List<String> names = new ArrayList<>();
        String enterContent = null;
        for (RDataEvent event : RDataDBHelper.getInstance().getRDataEventList(50)) {
            names.add(event.getEventName());
            if ("enterGame".equals(event.getEventName())) enterContent = event.getContent();
        }
        assertTrue(names.toString(), names.contains("enterGame"));
        assertTrue(names.toString(), names.contains("logout"));
        assertTrue(enterContent, enterContent.contains("r9"));
    }

    private static PayParams order(String orderId) {
        PayParams params = new PayParams();
        params.setOrderId(orderId);
        params.setProductId("p1");
        params.setProductName("gems");
        return params;
    }
}
