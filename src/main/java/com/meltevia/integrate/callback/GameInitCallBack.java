package com.meltevia.integrate.callback;

/**
 * SDK init outcome, plus the extra info and local goods the channel hands back.
 */
public abstract class GameInitCallBack {
    public abstract void initSuccess();
    public abstract void initFail(int code, String msg);
    public abstract void exInfoBack(String exInfo);
    public abstract void localGoodsCallback(String localGoods);
}
