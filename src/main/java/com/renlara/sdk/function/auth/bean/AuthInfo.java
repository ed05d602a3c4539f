package com.renlara.sdk.function.auth.bean;

import java.io.Serializable;

/**
 * 实名认证结果
 */
public class AuthInfo implements Serializable {
    private Integer age;

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
