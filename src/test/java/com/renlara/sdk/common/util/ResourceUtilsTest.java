/*
 * Checks that ResourceUtils, after Road7CommonLib.init, finds the app's resources by name: an
 * unknown id name gives 0 and an unknown string gives "".
 */
package com.renlara.sdk.common.util;

import static org.junit.Assert.assertEquals;

import com.renlara.sdk.common.Road7CommonLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void findsTheAppsResourcesByName() {
        Road7CommonLib.init(RuntimeEnvironment.getApplication());
        assertEquals(com.renlara.ddtnew.R.string.app_name, ResourceUtils.getStringId("app_name"));
        assertEquals("Security", ResourceUtils.getString("app_name"));
        assertEquals(0, ResourceUtils.getLayoutId("no_such_layout"));
        assertEquals("", ResourceUtils.getString("no_such_string"));
    }
}
