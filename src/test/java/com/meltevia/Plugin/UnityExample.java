package com.meltevia.Plugin;

import android.app.Activity;

import com.meltevia.integrate.MelteViaApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Example of Unity's part: the activity Unity runs in, then the calls a Unity game makes on
 * UnityPluginClass. Every answer arrives through UnitySendMessage, which the Unity stand-in prints;
 * the SDK's dialog on top is printed at the end (on a first start, the privacy dialog that init waits
 * for the player to agree to, so login and pay answer that the SDK is not initialised yet).
 */
public class UnityExample {

    public static void main(String[] args) {
        StandInServer.start();
        for (Failure failure : JUnitCore.runClasses(Run.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = MelteViaApplication.class)
    public static class Run {
        @Test
        public void run() {
            UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPluginClass unity = UnityPluginClass.GetInstance("GameManager");
            unity.initSDK();
            unity.showLogin(0);
            unity.pay("{\"orderId\":\"order-1\",\"productId\":\"p1\",\"productName\":\"60 gems\",\"money\":\"6\"}");
            ShadowLooper.idleMainLooper();
            System.out.println("on screen: " + ShadowDialog.getLatestDialog().getClass().getName());
        }
    }
}
