package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The start: runs the app under Robolectric as Android would (the manifest's Application, the
 * launcher's splash video to its end, then AppActivity) with the stand-in servers on 127.0.0.1, and
 * takes the game's calls from standard input, one a line: an AppActivity static method and its
 * arguments (jsInitSDK, startLogin, pay {...}); or a device line: screen, type <id> <text>,
 * tap <id> (or its text), back, allow or deny (the latest permission request), pick <file> (the
 * gallery answers the latest intent for another app with that image), screenshot (the phone saves one
 * into its media store). What the app sends to JS is printed by the Cocos stand-in.
 */
public class StartApp {

    private static final String END = "\u0000end";

    public static void main(String[] args) {
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(Run.class).getFailures()) {
            System.out.println(failure.getTrace());
            failures++;
        }
        System.exit(failures);
    }

    /**
     * Reads standard input to its end, one line at a time: a device line, else a call on target (a
     * class for its static methods, an instance for its own; see Device.call); then waits 10 s.
     */
    public static void serve(Object target) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("input: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        Run.target = target;
        for (String line; !END.equals(line = lines.poll(20, TimeUnit.MILLISECONDS)); ) {
            Device.idle(20);
            if (line != null && !line.trim().isEmpty()) {
                System.out.println("> " + line);
                Run.run(line.trim());
            }
        }
        Device.await(() -> false);
    }

    @RunWith(DeviceRunner.class)
    @Config(shadows = ShadowMicrophone.class)
    public static class Run {

        private static Object target;

        @Test
        public void run() throws Exception {
            // Started in the app's class loader, as in the tests: the Douyin stand-in's auth codes are shared.
            StandInServer.start();
            Device.launch();
            System.out.println("splash: " + Device.top().getClass().getName());
            Device.videoEnds();
            System.out.println("started: " + Device.top().getClass().getName());
            serve(AppActivity.class);
        }

        private static void run(String line) {
            String[] words = line.split(" ", 3);
            try {
                switch (words[0]) {
                    case "screen":
                        Device.screen().forEach(System.out::println);
                        break;
                    case "type":
                        Device.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "tap":
                        Device.tap(line.substring(4));
                        break;
                    case "back":
                        Device.back();
                        break;
                    case "allow":
                    case "deny":
                        Device.permissions(words[0].equals("allow"));
                        break;
                    case "screenshot":
                        Device.screenshot();
                        break;
                    case "pick":
                        Device.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(line.substring(5)))));
                        break;
                    default:
                        Object result = Device.call(target, line);
                        if (result != null) {
                            System.out.println("returns " + result);
                        }
                }
            } catch (Throwable e) {
                System.out.println("throws " + e);
            }
        }
    }
}
