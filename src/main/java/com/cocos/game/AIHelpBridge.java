package com.cocos.game;

import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

public class AIHelpBridge {
    /**
     * Nothing here sets this flag; only setAIHelpInit does. While it is false, every call except
     * logout is logged and dropped.
     */
    private static boolean isAIHelpInit;
    public static void setAIHelpInit(boolean result){
        isAIHelpInit = result;
    }
    public static boolean isAIHelpInit(){
        return isAIHelpInit;
    }
    public static void initialize(String userId, String appId, String serverUrl, String language){
        // Only starts initialization; callers must report the result through setAIHelpInit. The
        // server URL is the domain; the mainland-China support is not asked for here.
        AppActivity.initAIHelpWithConfig(serverUrl,appId,language,"false");
        AppActivity.registerAIHelpListeners();
    }
    public static void showAIHelp(String tags){
        if (!isAIHelpInit){
            Log.e("AIHelpBridge","AIHelp 未初始化成功，打开失败");
            return;
        }
        AIHelpSupport.show(tags);
    }

    public static void AIHelpLogin(String uid){
        if (!isAIHelpInit){
            Log.e("AIHelpBridge","AIHelp 未初始化成功，登录失败");
            return;
        }
        AIHelpSupport.login(uid);
    }
    public static void AIHelpLogout(){
        // Unlike the other calls, logout is not guarded by the init flag.
        AIHelpSupport.logout();
    }
    public static void AIHelpSwitchLanguage(String language){
        if (!isAIHelpInit){
            Log.e("AIHelpBridge","AIHelp 未初始化成功，切换语言失败");
            return;
        }
        // Maps the game's LANG_ codes to the SDK's codes. Any other value, such as "fr", is passed
        // through unchanged.
        String result = language;
        if ("LANG_TK".equals(language)){
            result = "tr";
        }else if ("LANG_EN".equals(language)){
            result = "en";
        }else if ("LANG_PT".equals(language)){
            result = "pt";
        }else if ("LANG_SP".equals(language)){
            result = "es";
        }else if ("LANG_ZH".equals(language)){
            result = "zh_CN";
        }else if ("LANG_JP".equals(language)){
            result = "ja";
        }else if ("LANG_KR".equals(language)){
            result = "ko";
        }
        AIHelpSupport.updateSDKLanguage(result);
    }
    public static void fetchUnreadMessageCount(){
        if (!isAIHelpInit){
            Log.e("AIHelpBridge","AIHelp 未初始化成功，获取未读消息失败");
            return;
        }
        AIHelpSupport.fetchUnreadMessageCount();
    }
    public static void setUploadLogPath(String arg){
        if (!isAIHelpInit){
            Log.e("AIHelpBridge","AIHelp 未初始化成功，设置日志路径失败");
            return;
        }
        AIHelpSupport.setUploadLogPath(arg);
    }
    public static void fetchUnreadTaskCount(){
        if (!isAIHelpInit){
            Log.e("AIHelpBridge","AIHelp 未初始化成功，获取未读工单数失败");
            return;
        }
        AIHelpSupport.fetchUnreadTaskCount();
    }
    public static void updateUserInfo(String name,String system,String tags,String kw){
        if (!isAIHelpInit){
            Log.e("AIHelpBridge","AIHelp 未初始化成功，更新用户信息失败");
            return;
        }

        try {
            // Nulls get defaults: name "anonymous", server id "-1", and empty tags and custom
            // data.
            String userName = name == null ? "anonymous" : name;
            String serverId = system == null? "-1" : system;
            String userTags = tags == null ? "" : tags;
            String customData = kw == null ? "" : kw;
            AIHelpSupport.updateUserInfo(new UserConfig.Builder()
                    .setUserName(userName)
                    .setServerId(serverId)
                    .setUserTags(userTags)
                    .setCustomData(customData)
                    .build());
        } catch (Exception e) {
            // Errors from building or sending the config are logged and swallowed, so callers
            // never see them.
            Log.e("AIHelpBridge", "updateUserInfo error", e);
        }
    }
}
