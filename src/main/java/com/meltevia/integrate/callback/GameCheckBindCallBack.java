/*
 * Reports all current bindings as a list on success, or an error code and message on failure.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.BindInfoResult;

import java.util.List;

/**
 * Account binding state.
 */
public abstract class GameCheckBindCallBack {
    public abstract void checkBindSuccess(List<BindInfoResult> bindInfoResults);
    public abstract void checkBindFail(int code, String msg);
}
