/*
 * Reports the aggregation layer's progress nodes and app foreground or background changes as
 * analytics events. A node number is named by getNodeName, wrapped in a ProcessBean with an empty
 * second field, and sent through the RDataLogAnalytics singleton as a StartUpProcessEvent from the
 * abstract source. The four shortcut methods send fixed nodes with the success extras.
 */
package com.meltevia.integrate.analysis;

import com.meltevia.integrate.analysis.process.event.StartUpProcessEvent;
import com.renlara.sdk.common.util.LogUtils;
import com.renlara.sdk.data.RDataLogAnalytics;
import com.renlara.sdk.data.bean.EventBean;
import com.renlara.sdk.data.bean.ProcessBean;
import com.renlara.sdk.data.config.Constants;
import com.renlara.sdk.data.event.base.EventSource;
import com.renlara.sdk.data.event.base.TrackEvent;

import java.util.Map;

/**
 * Process nodes of the aggregation layer (init 1xxxx, login 2xxxx/3xxxx, pay 5xxxx), tracked
 * through RDataLogAnalytics. A node without success/fail extras is tracked with the success map.
 */
public class AbsProcessEventHelper {
    /**
     * These four nodes are the ones with shortcut methods; other nodes reach trackProcessEvent as
     * raw numbers and are named by the switch below.
     */
    private static final int NODE_START_UP = 1000;
    private static final int NODE_CHANNEL_INIT = 15000;
    private static final int NODE_CHANNEL_LOGIN = 33000;
    private static final int NODE_ENTER_GAME = 40000;

    public static void trackProcessEvent(int node) {
        // A node tracked without extras gets the success map from Constants, so a step that failed
        // must call the two-argument form with its own map.
        trackProcessEvent(node, Constants.getSuccessExtraMap());
    }

    public static void trackProcessEvent(int node, Map<String, Object> map) {
        ProcessBean processBean = new ProcessBean(getNodeName(node), "", node);
        // Logs the node and its resolved name, for example "33000----abs_channel_login_start".
        LogUtils.d("Abs_Event:", node + "----" + processBean.getName());
        RDataLogAnalytics.getInstance().trackEvent(new StartUpProcessEvent(EventSource.ABSTRACT, processBean, map));
    }

    /**
     * @param state 1 foreground, 0 background
     */
    public static void onActivityLifecycleEvent(int state) {
        // Any state other than 1, including unexpected values, is reported as background.
        String token = state == 1 ? "app_foreground" : "app_background";
        RDataLogAnalytics.getInstance().trackEvent(new TrackEvent(EventSource.ABSTRACT, new EventBean(token, "")));
    }

    public static void startUp() {
        trackProcessEvent(NODE_START_UP);
    }

    public static void channelInit() {
        trackProcessEvent(NODE_CHANNEL_INIT);
    }

    public static void channelLogin() {
        trackProcessEvent(NODE_CHANNEL_LOGIN);
    }

    public static void enterGame() {
        trackProcessEvent(NODE_ENTER_GAME);
    }

    /**
     * Unlisted numbers do not fail: they fall to the default and get a generated name, so 53000,
     * which has no case, becomes "abs_process_53000".
     */
    private static String getNodeName(int node) {
        switch (node) {
            case NODE_START_UP: return "abs_start_up";
            case 10000: return "abs_init_start";
            case 11000: return "abs_channel_init_after_abstract";
            case NODE_CHANNEL_INIT: return "abs_channel_init_start";
            case 16000: return "abs_channel_init_end";
            case 17000: return "abs_server_init_start";
            case 18000: return "abs_server_init_end";
            case 19000: return "abs_init_end";
            case 20000: return "abs_login_start";
            case NODE_CHANNEL_LOGIN: return "abs_channel_login_start";
            case 34000: return "abs_channel_login_end";
            case 35000: return "abs_server_login_start";
            case 36000: return "abs_server_login_end";
            case 37000: return "abs_plugin_login_start";
            case 38000: return "abs_plugin_login_end";
            case 39000: return "abs_login_end";
            case NODE_ENTER_GAME: return "abs_enter_game";
            case 50000: return "abs_pay_start";
            case 51000: return "abs_pay_info_start";
            case 52000: return "abs_pay_info_end";
            case 54000: return "abs_create_order_end";
            case 55000: return "abs_channel_pay_start";
            case 56000: return "abs_channel_pay_end";
            case 57000: return "abs_coin_pay_start";
            case 58000: return "abs_coin_pay_end";
            case 59000: return "abs_pay_end";
            default: return "abs_process_" + node;
        }
    }
}
