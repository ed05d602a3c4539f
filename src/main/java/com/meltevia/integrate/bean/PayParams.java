/*
 * Carries one payment from the game through the aggregation layer on a single object. The game
 * fills the order, product, price and role fields, and later steps set the transaction id and
 * channel details. orderIdJsonString reduces it to the two order ids for the answer to the game.
 * There are two setters named setGameCoin, so the argument type decides which field changes.
 */
package com.meltevia.integrate.bean;

import com.renlara.sdk.common.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付参数：游戏传入的订单信息，创建订单后由聚合层补全 transactionId、金额等。
 */
public class PayParams {
    private String orderId;
    private String money;
    private String productId;
    private String productName;
    private String productDesc;
    private String coinType;
    private int showCoin;
    private String gameCoin;
    private String virtualCoinType;
    private boolean isGameCoin;
    private int payWay;
    /**
     * Starts at 1, so a game that never sets it buys a single unit.
     */
    private int count = 1;
    private String gameExInfo;
    private String oExInfo;
    private String transactionId;
    private String channelProductType;
    /**
     * The setter keeps the caller's map itself, not a copy, so later changes the caller makes to
     * that map show through here.
     */
    private Map<String, Object> channelExtraParamsMap;
    private RoleParams roleParams;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public String getCoinType() { return coinType; }
    public void setCoinType(String coinType) { this.coinType = coinType; }
    public int getShowCoin() { return showCoin; }
    public void setShowCoin(int showCoin) { this.showCoin = showCoin; }
    public String getGameCoin() { return gameCoin; }
    public void setGameCoin(String gameCoin) { this.gameCoin = gameCoin; }
    public String getVirtualCoinType() { return virtualCoinType; }
    public void setVirtualCoinType(String virtualCoinType) { this.virtualCoinType = virtualCoinType; }
    public boolean isGameCoin() { return isGameCoin; }
    /**
     * This boolean overload writes the isGameCoin flag, while the String overload writes the coin
     * amount: setGameCoin(true) sets the flag, and setGameCoin("100") sets gameCoin.
     */
    public void setGameCoin(boolean gameCoin) { isGameCoin = gameCoin; }
    public int getPayWay() { return payWay; }
    public void setPayWay(int payWay) { this.payWay = payWay; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getGameExInfo() { return gameExInfo; }
    public void setGameExInfo(String gameExInfo) { this.gameExInfo = gameExInfo; }
    public String getoExInfo() { return oExInfo; }
    public void setoExInfo(String oExInfo) { this.oExInfo = oExInfo; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getChannelProductType() { return channelProductType; }
    public void setChannelProductType(String channelProductType) { this.channelProductType = channelProductType; }
    public Map<String, Object> getChannelExtraParamsMap() { return channelExtraParamsMap; }
    public void setChannelExtraParamsMap(Map<String, Object> map) { this.channelExtraParamsMap = map; }
    public RoleParams getRoleParams() { return roleParams; }
    public void setRoleParams(RoleParams roleParams) { this.roleParams = roleParams; }

    /**
     * 回传给游戏的订单信息：游戏订单号与聚合层订单号
     */
    public String orderIdJsonString() {
        // A fresh map with just two keys, so the JSON carries only orderId and transactionId. For
        // example, "A1" and "T9" give an object with those two entries, with no fixed key order
        // because HashMap keeps none.
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("transactionId", transactionId);
        return JsonUtils.toJson(map);
    }
}
