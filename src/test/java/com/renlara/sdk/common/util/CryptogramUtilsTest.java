/*
 * Checks encryptMD5 against the well-known digest of "abc". It also checks that genCode joins
 * params as key=value in key order, leaving out sign and null values, with no trailing &.
 */
package com.renlara.sdk.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class CryptogramUtilsTest {

    @Test
    public void signsTheSortedParamsWithoutSignAndNulls() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptogramUtils.encryptMD5("abc"));

        Map<String, Object> params = new HashMap<>();
        params.put("userName", "u1");
        params.put("appId", 7);
        params.put("isp", null);
        params.put("sign", "old");
        assertEquals("appId=7&userName=u1", CryptogramUtils.genCode(params));
    }
}
