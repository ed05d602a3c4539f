/*
 * Customer service request: a type string plus the current role's details.
 */
package com.meltevia.integrate.bean;

/**
 * 打开客服的参数
 */
public class CustomerServiceParam {
    private String type;
    private RoleParams roleParams;

    public String getType() { return type; }
    public RoleParams getRoleParams() { return roleParams; }
}
