/*
 * Holds integer constants and no methods: result codes, payment and social channel selectors, and
 * game event codes. They are static final primitives, which makes them compile-time constants, so
 * code compiled against them embeds the numbers and must be rebuilt if a value here changes.
 */
package com.meltevia.integrate.util;

public class TypeCodeUtil {

    /**
     * This is separate from ERROR_TYPE_UNKNOWN below (-1 versus 111101), so the two names cannot
     * be swapped when comparing codes.
     */
    public static final int ERROR_TYPE_TYPE_UNKNOWN       = -1;
    /**
     * Success is 200, and no other error constant here has that value, so one equality test tells
     * success apart from each listed failure.
     */
    public static final int ERROR_TYPE_SUCCESS=200;
    public static final int ERROR_TYPE_ARGUMENT_ILLEGAL=110;       //参数不合法
    public static final int ERROR_TYPE_ALREADY_BIND=100001;       //绑定的是已经绑定的账号
    public static final int ERROR_TYPE_SWITCH_WRONG_ACCOUNT=100002;     //切换了错误的账号
    public static final int ERROR_TYPE_CHANNEL_ERROR=200000;//渠道里面的错误

    /**
     * Codes 111100 to 111105 run in sequence, then the numbering jumps to 111111, 111112 and
     * 111113, so check the whole 1111xx family for a clash before adding a value.
     */
    public static final int ERROR_TYPE_NOT_INIT= 111100;     //没有初始化成功
    public static final int ERROR_TYPE_UNKNOWN = 111101;     //未知错误 SDK中发生了未知异常
    public static final int ERROR_TYPE_REQUEST_SDK_SERVER_FAIL = 111102;     //请求SDK服务器失败
    public static final int ERROR_TYPE_USER_CANCEL = 111103;       //用户取消
    public static final int ANTI_ADDICT_CODE= 111104;       //账号已经被防沉迷冻结
    public static final int ERROR_TYPE_NOT_LOGIN= 111105;       //账号未登录
    public static final int ERROR_TYPE_APP_NOT_INSTALL= 111111;       //没有安装app
    public static final int ERROR_TYPE_GOOGLE_WRONG= 111112;

    /**
     * Sits one above ERROR_TYPE_CHANNEL_ERROR (200000), in the same 2000xx band.
     */
    public static final int ERROR_TYPE_PAY_COMSUME_FAIL = 200001;  //支付时消耗道具失败

    public static final int ERROR_TYPE_FB_TOKEN_GET_WRONG= 111113;

    //类型：渠道 1-谷歌 2-第三方

    public static final int PAY_TYPE_SURFACE=0;     //SDK表面平台
    public static final int PAY_TYPE_GOOGLE=1;      //GOOGLE渠道
    public static final int PAY_TYPE_THIRDWAY=2;    //第三方渠道
    /**
     * 1 << 12 is 4096, a single bit, so it can be tested with a bitwise AND as well as by
     * equality, and it does not overlap the 0 to 2 pay types above.
     */
    public static final int SWITCH_ACCOUNT_UNSUPPORTED= 1<<12;

    /**
     * Event codes are not in numeric order: 5 stands alone, 1065 to 1070 come first, and the 1000
     * to 1090 series follows, so scan the whole list before picking a new value.
     */
    public static final int EVENT_TYPE_COIN_GET                     =  5 ;   //获取金币事件
    public static final int EVENT_TYPE_HOT_UPDATE_PROGRESS          = 1065 ; //资源更新进度
    public static final int EVENT_TYPE_ROLE_EXIT               =  1066 ; //退出游戏埋点
    public static final int EVENT_TYPE_JOIN_GUILD              =  1067 ;   //加入公会埋点
    public static final int EVENT_TYPE_FIRST_RECHARGE_GIFT     =  1068 ;     //首冲大礼包埋点
    public static final int EVENT_TYPE_LOGIN_DAYS              =  1069 ;      //登陆天数埋点
    public static final int EVENT_TYPE_RECHARGE_SUCCESS        =  1070 ; //充值成功事件
    public static final int EVENT_TYPE_ENTER_GAME                   =  1000 ;
    public static final int EVENT_TYPE_CHECK_UPDATE                 =  1010 ;
    public static final int EVENT_TYPE_START_UPDATE                  =  1013 ;
    public static final int EVENT_TYPE_UPDATE_FINISH                =  1014 ;
    public static final int EVENT_TYPE_PRESS_ENTER                   =  1024 ;
    public static final int EVENT_TYPE_SDK_LOGIN                     =  1020 ;
    public static final int EVENT_TYPE_SDK_TOKEN_BACK      =  1021;
    public static final int EVENT_TYPE_REQUEST_SERVER_LIST           =  1022 ;
    public static final int EVENT_TYPE_BACK_SERVER_LIST              =  1023 ;
    public static final int EVENT_TYPE_CKECK_TOKEN                   =  1025 ;
    public static final int EVENT_TYPE_BACK_LOGIN_RESULT             =  1026 ;
    public static final int EVENT_TYPE_CREATE_ROLE                   = 1040;
    public static final int EVENT_TYPE_BACK_REGISTER_RESULT          =  1041 ;
    public static final int EVENT_TYPE_ROLE_LEVEL_UP         =  1042 ;
    public static final int EVENT_TYPE_ENTER_MAIN                          =  1050 ;
    public static final int EVENT_TYPE_START_NEWER                   =  1060 ;
    public static final int EVENT_TYPE_COMPLELET_NEWER               =  1061 ;
    public static final int EVENT_TYPE_CHAPTER_1_CLEARANCE       = 1062;
    public static final int EVENT_TYPE_CHAPTER_2_CLEARANCE       = 1063;
    public static final int EVENT_TYPE_CHAPTER_3_CLEARANCE       = 1064;
    /**
     * This has the same value, 1061, as EVENT_TYPE_COMPLELET_NEWER, so code that compares numbers
     * sees the two events as one.
     */
    public static final int EVENT_TYPE_END_NEWER                     =  1061 ;

    public static final int EVENT_TYPE_LOGIN_OUT = 1090;//切换账号 登出
    public static final int EVENT_TYPE_CUSTOM = 9999;
    public static final int EVENT_TYPE_UPDATE_RESULT                 =  1012 ;
    public static final int EVENT_TYPE_CLEARANCE             =  1080 ;


    //socialPlugin相关变量

    public static final int SOCIAL_TYPE_SURFACE = 0; //SDK表面平台
    /**
     * Social types run from 0 to 11 with no gaps, so the next unused value is 12.
     */
    public static final int SOCIAL_TYPE_CHAT = 1; //单独的chat  没有和BT合并
    public static final int SOCIAL_TYPE_BT_BUZZ = 2;//单独的BTbuzz 没有和chat合并
    public static final int SOCIAL_TYPE_BT_GAS  = 3; //单独的 BTGas;
    public static final int SOCIAL_TYPE_BTCHAT_GARENACHAT_FBMESSENGER= 4; //单独的BT chat garena chat FBmessenger
    public static final int SOCIAL_TYPE_BTBUZZ_FBWALL= 5; //单独的BTBuzz fb wall
    public static final int SOCIAL_TYPE_FBWALL_NOLOGIN= 6; //fb wall no login
    public static final int SOCIAL_TYPE_FBWALL_LOGIN = 7 ; //fb wall login
    public static final int SOCIAL_TYPE_INVITE_FB =8;//邀请fb好友
    public static final int SOCIAL_TYPE_SHARE_BT_FB = 9 ;//分享到BT  FB
    public static final int SOCIAL_TYPE_SEND_FB_FRIENDS = 10 ; // 发送消息给fb朋友
    public static final int SOCIAL_TYPE_SEND_PHOTO_MESSENGER = 11 ;
}
