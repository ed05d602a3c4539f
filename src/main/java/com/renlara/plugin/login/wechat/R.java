package com.renlara.plugin.login.wechat;

public final class R {
    private R() {}
}
