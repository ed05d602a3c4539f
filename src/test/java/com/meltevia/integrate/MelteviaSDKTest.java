/*
 * Runs each MelteviaSDK job on top of GameSession. A test usually calls init() or login() first,
 * then the API with an anonymous callback that appends to game.events or its own list, then waits
 * on that list's size. Checks cover the game-side strings, MelteviaState and PayHelper, and what
 * the servers recorded: log lines, kept orders, roles and analytics. Some tests set MelteviaState
 * directly to reach a state such as initialised but not logged in without any screens.
 */
package com.meltevia.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltevia.integrate.bean.AbsExceptionOrderBean;
import com.meltevia.integrate.bean.LoginResult;
import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.ProductBean;
import com.meltevia.integrate.bean.RoleParams;
import com.meltevia.integrate.bean.SubmitExtraDataParams;
import com.meltevia.integrate.bean.AdConfig;
import com.meltevia.integrate.bean.ShareParams;
import com.meltevia.integrate.callback.AskPermissionCallBack;
import com.meltevia.integrate.callback.CheckPermissionCallBack;
import com.meltevia.integrate.callback.GameBackPressedCallBack;
import com.meltevia.integrate.callback.GameShareCallBack;
import com.meltevia.integrate.callback.RegisterPushCallBack;
import com.meltevia.integrate.callback.VideoAdsCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCallBack;
import com.meltevia.integrate.callback.GameDeleteAccountCheckCallBack;
import com.meltevia.integrate.callback.GameLogoutCallBack;
import com.meltevia.integrate.callback.GameProductsCallBack;
import com.meltevia.integrate.callback.GameSubmitDataCallBack;
import com.meltevia.integrate.callback.GameSwitchCallBack;
import com.meltevia.integrate.callback.OpenPersonalCenterCallback;
import com.meltevia.integrate.floatview.ActiveDialog;
import com.meltevia.integrate.helper.PayHelper;
import com.meltevia.integrate.manager.SDKListenerManager;
import com.meltevia.sdk.ParsePayParams;
import com.renlara.sdk.common.callback.Result;
import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.data.bean.RDataEvent;
import com.renlara.sdk.data.db.RDataDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.AnalysisCollector;
import standin.server.IntegrationServer;
import standin.server.Road7Server;
import standin.server.StandInServer;

/** The integration layer's jobs, called the way the game's activity calls MelteviaSDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MelteViaApplication.class)
public class MelteviaSDKTest extends GameSession {
    @Test
    public void loginThroughTheRoad7ScreensAnswersTheGame() throws Exception {
        // login() leaves exactly two events. The answer's userId must equal MelteviaState's third
        // user id, and its token must not be empty.
        Login login = login();
        assertEquals(List.of("initSuccess", "loginSuccess"), game.events);
        JSONObject json = new JSONObject(login.result.toJsonString());
        assertEquals(MelteviaState.getInstance().getThirdUserId(), json.getString("userId"));
        assertTrue(json.toString(), !json.getString("token").isEmpty());
        // The server log shows the login endpoint answered 200.
        assertTrue(StandInServer.logLines().contains("/user-abstract/abstract/user/login/v1 200"));
    }

    @Test
    public void autoLoginUsesTheSavedSession() {
        login();
        // autoLogin needs no screens; the saved session yields a second loginSuccess, making three
        // events.
        MelteviaSDK.autoLogin(activity);
        await(() -> game.events.size() > 2);
        assertEquals(List.of("initSuccess", "loginSuccess", "loginSuccess"), game.events);
    }

    @Test
    public void logoutEndsTheLoginAndTellsTheGame() {
        login();
        MelteviaSDK.logout(activity, new GameLogoutCallBack() {
            @Override
            public void logoutSuccessCallback() {
                game.events.add("logout");
            }
        });
        // The logout callback is the third event, after initSuccess and loginSuccess, and the
        // state is no longer logged in.
        await(() -> game.events.size() > 2);
        assertEquals("logout", game.events.get(2));
        assertTrue(!MelteviaState.getInstance().isLogin());
    }

    @Test
    public void switchAccountTellsTheGameToLogInAgain() {
        // Switching needs only init; doSwitch must be told the game has to log in again.
        init();
        MelteviaSDK.setSwitchCallback(new GameSwitchCallBack() {
            @Override
            public void doSwitch(boolean isNeedToLogin) {
                game.events.add("switch " + isNeedToLogin);
            }
        });
        MelteviaSDK.switchAccount(activity);
        await(() -> game.events.size() > 1);
        assertEquals("switch true", game.events.get(1));
    }

    @Test
    public void deleteAccountNeedsALoginAndIsNotSupportedByThisChannel() {
        List<String> answers = new ArrayList<>();
        GameDeleteAccountCheckCallBack check = new GameDeleteAccountCheckCallBack() {
            @Override
            public void checkDeleteAccountResult(int code, String msg) {
                answers.add("check " + code);
            }
        };
        GameDeleteAccountCallBack delete = new GameDeleteAccountCallBack() {
            @Override
            public void deleteAccountResult(int code, String msg) {
                answers.add("delete " + code);
            }
        };
        // before a login the layer refuses; after it the channel, which offers no deletion, is not asked
        MelteviaState.getInstance().setInit(true);
        MelteviaSDK.deleteAccountEnabled(activity, check);
        MelteviaSDK.deleteAccount(activity, delete);
        await(() -> answers.size() > 1);
        // Clearing init lets login() run a real init before the screens. Phase two then expects
        // 111101 from both calls, four answers in all.
        MelteviaState.getInstance().setInit(false);
        login();
        MelteviaSDK.deleteAccountEnabled(activity, check);
        MelteviaSDK.deleteAccount(activity, delete);
        await(() -> answers.size() > 3);
        assertEquals(List.of("check 111105", "delete 111105", "check 111101", "delete 111101"), answers);
    }

    @Test
    public void productListComesFromThePayPlugin() {
        login();
        MelteviaSDK.queryProductList(activity, new GameProductsCallBack() {
            @Override
            public void onComplete(Result<List<ProductBean>> result) {
                game.events.add("products " + result.code + " " + result.data);
            }
        });
        await(() -> game.events.size() > 2);
        // The call answers code 200 with an empty product list.
        assertEquals("products 200 []", game.events.get(2));
    }

    @Test
    public void backKeyIsHandledByTheChannel() {
        init();
        MelteviaSDK.backPressed(activity, new GameBackPressedCallBack() {
            @Override
            public void backPressedCallback(int code) {
                game.events.add("back " + code);
            }
        });
        await(() -> game.events.size() > 1);
        // The channel takes the back key and answers 1, the same value the Unity test sees as "1".
        assertEquals("back 1", game.events.get(1));
    }

    @Test
    public void personalCenterAnswersWhenClosed() {
        login();
        MelteviaSDK.openPersonalCenter(activity, "", new OpenPersonalCenterCallback() {
            @Override
            public void openPersonalCenterBack(int code, String msg) {
                game.events.add("personalCenter " + code);
            }
        });
        await(() -> find("layout_right") != null);
        // performClick skips tap's one-second wait; closing the center answers code 0 as the third
        // event.
        view("layout_right").performClick();
        await(() -> game.events.size() > 2);
        assertEquals("personalCenter 0", game.events.get(2));
    }

    @Test
    public void payGoesThroughTheRoad7PayDialogAndBackToTheGame() throws Exception {
        login();
        // the order as the game's pay call builds it, with its price
        PayParams params = order("g-1001");
        params.setMoney("6");
        RoleParams role = new RoleParams();
        role.setServerId("7");
        role.setRoleId("r9");
        params.setRoleParams(role);
        PayRecorder pay = new PayRecorder();
        MelteviaSDK.pay(activity, params, pay);
        await(() -> find("pay_confirm") != null);
        // the player closes the pay dialog without paying
        view("layout_right").performClick();
        await(() -> !pay.answers.isEmpty());
        assertTrue(pay.answers.toString(), pay.answers.get(0).startsWith("cancel "));
        // The cancel message is JSON whose transactionId is the key of the order IntegrationServer
        // kept.
        JSONObject order = new JSONObject(pay.answers.get(0).substring("cancel ".length()));
        assertEquals("g-1001", order.getString("orderId"));
        IntegrationServer.Order kept = IntegrationServer.ORDERS.get(order.getString("transactionId"));
        // The order's finish report may land after the game's answer, so the test waits for
        // finishType before checking it.
        await(() -> kept.finishType != null);
        assertEquals("6", kept.amount);
        assertEquals(AbsExceptionOrderBean.FINISH_TYPE_CANCEL, kept.finishType);
        // Amount "6" reached the server unchanged, the order finished as a cancel, and PayHelper
        // is free for the next pay.
        assertTrue(!PayHelper.getInstance().isPaying());
    }

    @Test
    public void shareIsAnsweredAsNotSupportedByThisChannel() {
        // No init runs; the only answer is fail 111101, with no start event before it.
        MelteViaSDKSocial.share(activity, new ShareParams(), new GameShareCallBack() {
            @Override
            public void onShareStart(String platform) {
                game.events.add("start");
            }

            @Override
            public void onShareSuccess(String platform) {
                game.events.add("success");
            }

            @Override
            public void onShareFail(int code, String msg) {
                game.events.add("fail " + code);
            }

            @Override
            public void onShareCancel(String platform) {
                game.events.add("cancel");
            }
        });
        await(() -> !game.events.isEmpty());
        assertEquals(List.of("fail 111101"), game.events);
    }

    @Test
    public void registerPushIsAnsweredAsNotSupportedByThisChannel() {
        init();
        // After init, push registration answers 111101 as the second event.
        MelteviaSDK.registerPush(activity, "u1", new RegisterPushCallBack() {
            @Override
            public void onFail(int code, String msg) {
                game.events.add("push " + code);
            }
        });
        await(() -> game.events.size() > 1);
        assertEquals("push 111101", game.events.get(1));
    }

    @Test
    public void rewardAdGivesNoRewardWithoutAnAdsPlugin() {
        // No init runs; loadRewardAd and showRewardAd each answer onVideoAdDontReward, giving two
        // "noReward" entries and no other event.
        MelteviaSDK.loadRewardAd(activity, new AdConfig(), new VideoAdsCallBack() {
            @Override
            public void onRewardVideoLoaded() {
                game.events.add("loaded");
            }

            @Override
            public void VideoAdClicked() {
                game.events.add("clicked");
            }

            @Override
            public void onVideoAdClosed() {
                game.events.add("closed");
            }

            @Override
            public void onVideoAdDisplayed() {
                game.events.add("displayed");
            }

            @Override
            public void onVideoAdReward() {
                game.events.add("reward");
            }

            @Override
            public void onVideoAdDontReward(String msg) {
                game.events.add("noReward");
            }
        });
        MelteviaSDK.showRewardAd();
        await(() -> game.events.size() > 1);
        assertEquals(List.of("noReward", "noReward"), game.events);
    }

    @Test
    public void permissionIsRequestedFromAndroidAndChecked() {
        String[] camera = {Manifest.permission.CAMERA};
        MelteViaSDKPermission.requestPermission(activity, 7, camera, new AskPermissionCallBack() {
            @Override
            public void result(String json) {
                game.events.add("ask " + json);
            }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Exactly the camera permission was asked of Android.
        assertEquals(List.of(camera), List.of(request.requestedPermissions));
        // the player allows it; the game's activity hands the system's answer on
        shadowOf(app).grantPermissions(camera);
        // The system's answer is handed on with the request code actually used, not the 7 passed
        // in.
        MelteviaSDK.onRequestPermissionsResult(request.requestCode, camera,
                new int[]{PackageManager.PERMISSION_GRANTED});
        MelteViaSDKPermission.checkPermission(activity, 7, camera, new CheckPermissionCallBack() {
            @Override
            public void result(String json) {
                game.events.add("check " + json);
            }
        });
        await(() -> game.events.size() > 1);
        // Both the ask and the check answer "0" for a granted permission, while
        // UnityPluginClassTest gets "2" for a denial.
        assertEquals(List.of("ask 0", "check 0"), game.events);
    }

    @Test
    public void aWrongActivationCodeIsRefused() {
        // A static switch on the server; the finally block clears it so later tests log in without
        // activation.
        IntegrationServer.activationRequired = true;
        try {
            // loginThroughTheScreens is used instead of login, since no login answer comes until
            // the activation dialog is dealt with.
            loginThroughTheScreens();
            // The wait ends once the ActiveDialog is on top and its second TextView holds text,
            // which is then copied into the second field.
            await(() -> ShadowDialog.getLatestDialog() instanceof ActiveDialog
                    && !dialogViews(TextView.class).get(1).getText().toString().isEmpty());
            List<EditText> fields = dialogViews(EditText.class);
            // The first field gets a code the server refuses; the server log line for the cdk use
            // endpoint records its answer.
            fields.get(0).setText("CODE-0001");
            fields.get(1).setText(dialogViews(TextView.class).get(1).getText());
            dialogViews(Button.class).get(0).performClick();
            await(() -> StandInServer.logLines().contains("/extend-abstract/cdk/use 106"));
            await(() -> dialogViews(TextView.class).get(3).getText().length() > 0);
            // The dialog's fourth TextView shows the cg_active_invalid string.
            assertEquals(app.getString(ResourceUtils.getStringId("cg_active_invalid")),
                    dialogViews(TextView.class).get(3).getText().toString());
            // without an activation the player closes the dialog and the game hears of it
            dialogViews(Button.class).get(1).performClick();
            await(() -> game.events.size() > 1);
            // Closing the dialog answers loginFail 111103 with "activation cancelled", and the
            // player stays logged out.
            assertEquals("loginFail 111103 activation cancelled", game.events.get(1));
            assertTrue(!MelteviaState.getInstance().isLogin());
        } finally {
            IntegrationServer.activationRequired = false;
        }
    }

    @Test
    public void initMergesTheServerConfigAndAnswersTheGame() {
        init();
        assertTrue(MelteviaState.getInstance().isInit());
        // merged from the integration server's init answer
        assertEquals("30", MelteviaSDK.getData().getValue("payIntervalTime"));
        assertTrue(StandInServer.logLines().toString(),
                StandInServer.logLines().contains("/config-abstract/abstract/config/init 200"));
    }

    @Test
    public void configDataComesFromTheEncryptedSettings() throws Exception {
        // No init runs; these values come from the settings alone: appId 3001, channelName road7,
        // meta_thirdAppId "1001".
        JSONObject config = new JSONObject(MelteviaSDK.getConfigData().toJsonString());
        assertEquals(3001, config.getInt("appId"));
        assertEquals("road7", config.getString("channelName"));
        assertEquals("1001", MelteviaSDK.getData().getValue("meta_thirdAppId"));
    }

    @Test
    public void aPayWhileAnotherRunsIsRefusedWithoutTouchingTheFirst() {
        // An initialised state with a login result for user u1 is set by hand, so pay runs without
        // screens.
        MelteviaState.getInstance().setInit(true);
        LoginResult login = new LoginResult();
        login.setUserId("u1");
        MelteviaState.getInstance().setResult(login);
        PayRecorder first = new PayRecorder();
        PayRecorder second = new PayRecorder();

        MelteviaSDK.pay(activity, order("first"), first);
        MelteviaSDK.pay(activity, order("second"), second);

        // The refusal is checked with no await, so it answers before pay returns: 111102 echoing
        // "second". The first order is untouched, PayHelper is still paying, and the first
        // callback stays the registered one.
        assertEquals(List.of("fail 111102 second"), second.answers);
        assertTrue(first.answers.isEmpty());
        assertTrue(PayHelper.getInstance().isPaying());
        assertSame(first, SDKListenerManager.getInstance().getGamePayCallback());
        // the running order still ends at its own caller (the stand-in knows no such login)
        await(() -> !first.answers.isEmpty());
        // The running order later ends with 4001 at its own recorder, and the second recorder
        // still holds its single answer.
        assertEquals(List.of("fail 4001 first"), first.answers);
        assertEquals(1, second.answers.size());
    }

    @Test
    public void gameEventsReachTheAnalyticsStore() {
        // Parsed from the role JSON with the event number the game passes; exInfo is set empty and
        // null is passed as the extra argument.
        SubmitExtraDataParams enter = ParsePayParams.parse(1024,
                "{\"gameZoneId\":\"7\",\"roleId\":\"r9\",\"roleName\":\"hero\",\"roleLevel\":\"3\"}");
        enter.setExInfo("");
        MelteviaSDK.gameEvent(activity, enter, null);
        // A second event with no role and an empty extra string.
        MelteviaSDK.gameEvent(activity, SubmitExtraDataParams.parse(1090, (RoleParams) null), "");

        List<String> names = new ArrayList<>();
        String enterContent = null;
        // Read right after the calls with no await, so both events are stored by the time
        // gameEvent returns. One must be enterGame with the role id r9 in its content, the other
        // logout.
        for (RDataEvent event : RDataDBHelper.getInstance().getRDataEventList(50)) {
            names.add(event.getEventName());
            if ("enterGame".equals(event.getEventName())) enterContent = event.getContent();
        }
        assertTrue(names.toString(), names.contains("enterGame"));
        assertTrue(names.toString(), names.contains("logout"));
        assertTrue(enterContent, enterContent.contains("r9"));
    }

    @Test
    public void submittedRoleReachesRoad7AndTheAnalyticsStore() {
        login();
        SubmitExtraDataParams created = ParsePayParams.parse(1040,
                "{\"gameZoneId\":\"7\",\"roleId\":\"r-sub\",\"roleName\":\"hero\",\"roleLevel\":\"1\"}");
        MelteviaSDK.submitExtraData(activity, created, new GameSubmitDataCallBack() {
            @Override
            public void submitDataSuccess() {
                game.events.add("submitted");
            }

            @Override
            public void submitDataFail() {
                game.events.add("submitFail");
            }

            @Override
            public void submitDataCancel() {
                game.events.add("submitCancel");
            }
        });
        // the role goes to Road7 and, once the analytics are started, straight up to the analytics store
        await(() -> game.events.size() > 2
                && Road7Server.ROLES.stream().anyMatch(role -> "r-sub".equals(role.get("roleId")))
                && AnalysisCollector.received().stream().anyMatch(d -> d.contains("\"#event_name\":\"createRole\"")));
        // The third event must be the success answer, not a fail or cancel.
        assertEquals("submitted", game.events.get(2));
    }
}
