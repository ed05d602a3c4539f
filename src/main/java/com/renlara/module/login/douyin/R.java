package com.renlara.module.login.douyin;

public final class R {

    private R() {
    }
}
