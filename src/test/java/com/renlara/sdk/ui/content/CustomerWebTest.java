package com.renlara.sdk.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.renlara.sdk.common.util.ResourceUtils;
import com.renlara.sdk.core.Road7SDK;
import com.renlara.sdk.function.submit.bean.GameRoleBean;
import com.renlara.sdk.ui.ScreenTestSupport;
import com.renlara.sdk.ui.activity.CustomerWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer service page, from the SDK's openCustomer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerWebTest extends ScreenTestSupport {

    @Test
    public void opensTheCustomerServicePage() {
        seedAccount("helpme01", "helpme01", null);
        logInAs("helpme01", "helpme01");
        GameRoleBean role = new GameRoleBean();
        role.setRoleId("r9");
        role.setRoleName("hero");
        Road7SDK.INSTANCE.openCustomer(host, role);
        // The intent may come after other work, so the test waits for it to be recorded instead of
        // reading it at once.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomerWebActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = start(Robolectric.buildActivity(CustomerWebActivity.class, intent));
        idle(0);
        WebView webView = page.findViewById(ResourceUtils.getId("webView"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/standin/page/customer-service"));
    }
}
