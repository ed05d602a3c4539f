/*
 * Enumerates four request kinds, REGISTER, SILENT_LOGIN, LOGIN and TOKEN, as plain constants.
 */
package com.renlara.sdk.function.account.bean;

public enum RequestType {

    REGISTER,
    SILENT_LOGIN,
    LOGIN,
    TOKEN

}
