/*
 * A serializable, mutable holder for one payment request. It carries user and game identifiers,
 * product and price data, card details, channel and currency, and an attached GameRoleBean.
 * Callers fill it through setters and read it through getters; the bean does no validation or
 * copying. A few getters (googlePlayKey, products, language, ek, promotionId) turn null into an
 * empty value so readers can skip null checks, while the other getters return null when unset.
 * Serializing a bean whose role is set succeeds only if GameRoleBean is itself serializable.
 */
package com.renlara.sdk.function.pay.bean;

import com.renlara.sdk.function.submit.bean.GameRoleBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayBean implements Serializable {
    /**
     * userId is a primitive long, so it reads as 0 when never set, unlike the String identifiers,
     * which stay null.
     */
    private long userId;
    private String gameUserId;
    private String productId;
    private String thirdAppId;
    private String cardChannelCode;
    private String cardNumber;
    private String cardPassword;
    private String cardType;
    private String payChannel;
    private String currency;
    private String gameOrderId;
    private String googlePlayKey;
    private String sdkOrderId;
    /**
     * The amount is kept as a String and is never parsed or checked here, so its format is
     * whatever the caller supplies.
     */
    private String money;
    private String productName;
    private String phoneNum;
    private String thirdCardName;
    /**
     * The list is held by reference; see setProducts and getProducts for how sharing and the null
     * default behave.
     */
    private List<String> products;
    private String language;
    private String ek;
    private String promotionId;
    /**
     * Like gameCoin, this int defaults to 0 when unset, so 0 cannot be told apart from "not
     * provided".
     */
    private int bluePayProduct;
    private GameRoleBean roleBean;
    private String exInfo;
    private int gameCoin;

    /**
     * No default is applied, so this returns null until setRoleBean is called.
     */
    public GameRoleBean getRoleBean() {
        return roleBean;
    }

    public void setRoleBean(GameRoleBean roleBean) {
        this.roleBean = roleBean;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getThirdAppId() {
        return thirdAppId;
    }

    public void setThirdAppId(String thirdAppId) {
        this.thirdAppId = thirdAppId;
    }

    public String getCardChannelCode() {
        return cardChannelCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardPassword() {
        return cardPassword;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getGooglePlayKey() {
        // Null becomes "", so callers can concatenate or compare without a null check; the field
        // itself stays null.
        return googlePlayKey==null?"":googlePlayKey;
    }

    public List<String> getProducts() {
        // When unset, each call returns a new empty ArrayList that is not stored, so items added
        // to it are lost. When set, the caller's own list is returned, so changes to it show in
        // the bean.
        return products==null?new ArrayList<>():products;
    }

    public String getProductId() {
        return productId;
    }

    public void setCardChannelCode(String cardChannelCode) {
        this.cardChannelCode = cardChannelCode;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardPassword(String cardPassword) {
        this.cardPassword = cardPassword;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setGooglePlayKey(String googlePlayKey) {
        this.googlePlayKey = googlePlayKey;
    }

    public void setProducts(List<String> products) {
        // The reference is stored as given, so later changes to the caller's list change what
        // getProducts returns.
        this.products = products;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getThirdCardName() {
        return thirdCardName;
    }

    public void setThirdCardName(String thirdCardName) {
        this.thirdCardName = thirdCardName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getLanguage() {
        // Null is turned into "", while an explicitly set empty or non-empty value is returned
        // unchanged.
        if(language == null){
            return "";
        }
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getEk() {
        // This applies the same null-to-"" rule as getLanguage and getPromotionId.
        return ek==null?"":ek;
    }

    public void setEk(String ek) {
        this.ek = ek;
    }

    public String getPromotionId() {
        return promotionId==null?"":promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public int getBluePayProduct() {
        return bluePayProduct;
    }

    public void setBluePayProduct(int bluePayProduct) {
        this.bluePayProduct = bluePayProduct;
    }

    public int getGameCoin() {
        return gameCoin;
    }

    public void setGameCoin(int gameCoin) {
        this.gameCoin = gameCoin;
    }

    public String getExInfo() {
        // Unlike ek and promotionId, this returns null when unset, so callers must check for null.
        return exInfo;
    }

    public void setExInfo(String gameExInfo) {
        this.exInfo = gameExInfo;
    }
}
