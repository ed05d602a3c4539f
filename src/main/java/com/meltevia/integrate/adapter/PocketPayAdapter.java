/*
 * Base class for pay plugins, where only pay must be written by a subclass. The other hooks have
 * defaults: the product query reports an empty list through SDKHelper, appendPayInfo returns the
 * params unchanged, and the game-coin confirmation succeeds at once with the same params.
 */
package com.meltevia.integrate.adapter;

import android.app.Activity;

import com.meltevia.integrate.bean.PayParams;
import com.meltevia.integrate.bean.ProductBean;
import com.meltevia.integrate.callback.GameCoinPaymentCallback;
import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.sdk.common.callback.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付插件的基类（plugin_config.xml 中 type 1 的插件继承它），只有 pay 必须实现。
 */
public abstract class PocketPayAdapter {

    public abstract void pay(Activity activity, PayParams payParams);

    /**
     * 渠道没有自己的商品列表时，返回空列表。
     */
    public void queryProductList(Activity activity) {
        List<ProductBean> products = new ArrayList<>();
        // The list is reported through SDKHelper rather than returned, so callers get it from the
        // completion path; an empty list here means the channel has no catalog.
        SDKHelper.queryProductListComplete(new Result<>(products));
    }

    /**
     * 创建订单前补充渠道的支付信息，默认不改动。
     */
    public PayParams appendPayInfo(PayParams payParams) {
        return payParams;
    }

    /**
     * 聚合层扣款（或无需扣款）成功后，渠道确认发货，默认直接成功。
     */
    public void onGameCoinPaymentSuccess(PayParams payParams, GameCoinPaymentCallback callback) {
        callback.onSucceed(payParams);
    }
}
