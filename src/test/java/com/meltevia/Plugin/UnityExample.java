package com.meltevia.Plugin;

import android.app.Activity;
import android.content.Intent;

import com.cocos.game.Device;
import com.cocos.game.DeviceRunner;
import com.cocos.game.StartApp;
import com.meltevia.integrate.MelteViaApplication;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * Example of Unity's part: the activity Unity runs in, then the game's calls from standard input, one
 * a line, as the start takes them (StartApp.serve): a UnityPluginClass method on the instance for
 * "GameManager" and its arguments (initSDK, showLogin 0, pay {...}), or a device line (screen, tap
 * <id>, ...). Every answer arrives through UnitySendMessage, which the Unity stand-in prints.
 */
public class UnityExample {

    public static void main(String[] args) {
        StandInServer.start();
        for (Failure failure : JUnitCore.runClasses(Run.class).getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(0);
    }

    @RunWith(DeviceRunner.class)
    @Config(application = MelteViaApplication.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            UnityPlayer.currentActivity = Device.start(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
            StartApp.serve(UnityPluginClass.GetInstance("GameManager"));
        }
    }
}
