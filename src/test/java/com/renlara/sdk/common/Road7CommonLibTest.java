/*
 * Checks that Road7CommonLib.init keeps the application as its context. It also checks that
 * ActivityStackUtils then follows a Robolectric activity's lifecycle: foreground and on top once
 * set up, no longer foreground after pause and stop.
 */
package com.renlara.sdk.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.renlara.sdk.common.util.ActivityStackUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Road7CommonLibTest {

    @Test
    public void initLetsTheSdkSeeTheAppInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        Road7CommonLib.init(app);
        assertSame(app, Road7CommonLib.getContext());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityStackUtils.isAppForeground());
        assertSame(controller.get(), ActivityStackUtils.getTopActivity());

        // The activity is destroyed at the end so it completes its lifecycle before the next test.
        controller.pause().stop();
        assertFalse(ActivityStackUtils.isAppForeground());
        controller.destroy();
    }
}
