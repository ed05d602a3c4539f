package com.renlara.sdk.function.submit.bean;

/**
 * 游戏事件提交--状态事件code
 * @description: 游戏事件提交--状态事件code
 */
public class GameEventCode {
	/** 创建角色*/
	public static final int GAMEEVENT_CREATE_ROLE = 0;
	/** 进入游戏*/
	public static final int GAMEEVENT_ENTER_GAME = 1;
	/** 玩家升级*/
	public static final int GAMEEVENT_ROLE_LEVEL_UP= 2;
	/** 插屏广告展示--预留*/
	public static final int GAMEEVENT_INTERSTIALAD_CLICKED= 6;
	/** 激励视频广告展示--预留*/
	public static final int GAMEEVENT_REWARDVIDEO_CLICKED= 8;
	/** 引导教程--预留*/
	public static final int GAMEEVENT_LEAD= 7;
	/** loading页面--预留*/
	public static final int GAMEEVENT_LOADING= 9;

	/**
	 * 以下事件code为 SDK 内部使用code
	 */
	/**初始化sdk*/
	public static final int GAMEEVENT_INIT = 10;
	/**游戏退出*/
	public static final int GAMEEVENT_QUIT = 11;

	//-----------------上面的是游戏事件，以下是sdk事件
	/** 用户注册*/
	public static final int SDK_EVENT_REGISTER = 101;
	/** 用户登陆*/
	public static final int SDK_EVENT_LOGIN = 102;
	/** 用户充值*/
	public static final int SDK_EVENT_PAY = 103;
	/** 拓展账号*/
	public static final int SDK_EVENT_ACCOUNT_UPGRADE = 104;

}
