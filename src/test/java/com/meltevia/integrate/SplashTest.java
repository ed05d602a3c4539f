/*
 * Builds the splash activity under Robolectric and checks that the first child of its content view
 * shows a bitmap. After three seconds of main-looper time it checks that AppActivity was started
 * and that the splash is finishing.
 */
package com.meltevia.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cocos.game.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The splash shows the images in assets/road7Splash, then hands on to the game activity that the settings name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MelteViaApplication.class)
public class SplashTest {
    @Test
    public void splashShowsThenStartsTheGameActivityOfTheConfig() {
        // setup() runs create, start and resume, and window focus is given afterwards as a real
        // window would receive it.
        ActivityController<MelteViaSplashActivity> splash = Robolectric.buildActivity(MelteViaSplashActivity.class)
                .setup().windowFocusChanged(true);
        // the splash image is shown
        ImageView image = (ImageView) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Every main-looper task due within three seconds runs here, so the delayed hand-off has
        // happened before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Ending the life cycle leaves no live splash behind for later tests in the same process.
        splash.pause().stop().destroy();
    }
}
