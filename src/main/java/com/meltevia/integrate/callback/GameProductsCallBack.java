/*
 * Receives the queried products wrapped in a Result, which may hold an empty list.
 */
package com.meltevia.integrate.callback;

import com.meltevia.integrate.bean.ProductBean;
import com.renlara.sdk.common.callback.Result;

import java.util.List;

/**
 * Product list query outcome.
 */
public abstract class GameProductsCallBack {
    public abstract void onComplete(Result<List<ProductBean>> result);
}
