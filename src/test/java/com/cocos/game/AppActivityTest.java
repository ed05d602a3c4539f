/*
 * Tests AppActivity's jobs by driving Device as the player and the game would. Each test launches
 * the app, ends the splash video, and then calls AppActivity's static methods by name. The game's
 * answers are read from the JS strings recorded in CocosJavascriptJavaBridge.EVALUATED and the
 * messages in JsbBridge.SENT; both lists are emptied before each launch. Intents for other apps
 * collect in Device.OUTSIDE, and Device.answer hands their results back to the activity on top.
 * The tests cover the splash, voice messages, avatar picking, cropping, scaling and upload, the
 * customer-service page, AIHelp, the clipboard, the browser and saving images.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.cocos.game.photo.CropImageActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.JsbBridge;
import com.renlara.ddtnew.R;
import com.sun.net.httpserver.HttpServer;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The app shell's jobs, from the launcher and from the game's calls as JS makes them. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void startGame() {
        // Emptied before the launch, so the checks see only what this test's calls produced.
        CocosJavascriptJavaBridge.EVALUATED.clear();
        JsbBridge.SENT.clear();
        Device.launch();
        Device.videoEnds();
    }

    private static boolean evaluated(String start) {
        // Reads are made under the list's own lock, the same lock lastEvaluated takes.
        synchronized (CocosJavascriptJavaBridge.EVALUATED) {
            return CocosJavascriptJavaBridge.EVALUATED.stream().anyMatch(s -> s.startsWith(start));
        }
    }

    /**
     * Scans the whole list so that the latest match wins; returns null when nothing starts with
     * the prefix.
     */
    private static String lastEvaluated(String start) {
        String found = null;
        synchronized (CocosJavascriptJavaBridge.EVALUATED) {
            for (String s : CocosJavascriptJavaBridge.EVALUATED) {
                if (s.startsWith(start)) found = s;
            }
        }
        return found;
    }

    /**
     * Writes a solid-colour PNG of the given size into the cache directory, replacing any file
     * with the same name.
     */
    private static File image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theSplashVideoPlaysThenOpensTheGame() {
        // Launching again is allowed: Device.start clears its activity stack, so entry is a fresh
        // launcher activity.
        Activity entry = Device.launch();
        VideoView video = entry.findViewById(R.id.login_vv);
        assertEquals("android.resource://" + entry.getPackageName() + "/" + R.raw.video_logo,
                shadowOf(video).getVideoURIString());
        // START is the state that Device.videoEnds requires before it fires the completion
        // listener.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        Device.videoEnds();

        assertTrue(Device.top() instanceof AppActivity);
        // Once the video ends, the launcher must be gone and AppActivity on top.
        assertTrue(entry.isDestroyed());
    }

    @Test
    public void aVoiceMessageGoesToTheGroupAndComesBack() throws Throwable {
        // The microphone permission is granted up front, so recording starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Device.call("initIM");
        Device.call("loginIM player1 sig");
        assertEquals(true, Device.call("startRecordAudio guild7"));
        // The microphone's recording (the stand-in recorder writes no file).
        Files.write(new File(CocosHelper.getWritablePath(), "audioMsg.m4a").toPath(), new byte[]{1, 2, 3});

        // The stop is repeated, as a double tap would do it; afterwards the recorder must still be
        // able to start again, as the last line checks.
        Device.call("stopRecordAudio guild7");
        Device.call("stopRecordAudio guild7");

        // The message coming back arrives asynchronously, so the test polls until
        // nativeMessageReceived has been evaluated.
        assertTrue(Device.await(() -> evaluated("audioMsgManager.nativeMessageReceived(")));
        String sent = lastEvaluated("audioMsgManager.nativeSendMessageCall(");
        // The send call must name a file: URL ending in audioMsg.m4a, then any string, then
        // player1, guild7 and '0' as its last argument.
        assertTrue(sent, sent.matches(".*'file:[^']*audioMsg.m4a','[^']*','player1','guild7','0'\\)"));
        assertEquals(true, Device.call("startRecordAudio guild7"));
    }

    @Test
    public void aPickedAvatarIsCroppedAndHandedToTheGame() throws Throwable {
        File outDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "avatar");
        // Device.call splits this into an int parameter, 100, and the rest of the line as the
        // output directory.
        Device.call("openPhotoWithCrop 100 " + outDir);
        // The chooser resolves to no activity in the app, so it lands in OUTSIDE as the latest
        // entry.
        assertEquals(Intent.ACTION_CHOOSER, Device.OUTSIDE.get(Device.OUTSIDE.size() - 1).getAction());

        // The picker's answer goes to AppActivity with the request code stored alongside that
        // chooser intent.
        Device.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("picked.png", 300, 200))));
        assertTrue(Device.top() instanceof CropImageActivity);
        // Device.tap finds the view by id name and waits more than a second after the previous tap
        // before touching it.
        Device.tap("gl_modify_avatar_save");

        assertTrue(Device.top() instanceof AppActivity);
        String answer = lastEvaluated("SDKManager_Android.chooseHeadIcon('");
        // The path is the text between the first and last single quotes of the JS call.
        String path = answer.substring(answer.indexOf('\'') + 1, answer.lastIndexOf('\''));
        assertTrue(path, path.startsWith(outDir + "/cropped_avatar_"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The crop output is 100 by 100, the size passed to openPhotoWithCrop.
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void aPlainPickAfterACroppedOneAnswersWithTheScaledImage() throws Throwable {
        Device.call("openPhotoWithCrop 100 " + RuntimeEnvironment.getApplication().getFilesDir());
        // The crop pick is cancelled first, so the plain pick that follows must not be cropped.
        Device.answer(Activity.RESULT_CANCELED, null);
        Device.call("openPhoto");

        Device.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("big.png", 2000, 1000))));

        assertTrue(Device.top() instanceof AppActivity);
        String answer = lastEvaluated("SDKManager_Android.chooseHeadIcon('");
        Bitmap sent = BitmapFactory.decodeFile(answer.substring(answer.indexOf('\'') + 1, answer.lastIndexOf('\'')));
        // The 2000 by 1000 image comes back at 1334 by 667: width 2000 scaled by 0.667 gives 1334,
        // height 1000 by the same factor gives 667, keeping the 2:1 shape.
        assertEquals(1334, sent.getWidth());
        assertEquals(667, sent.getHeight());
    }

    @Test
    public void theAvatarIsUploadedToTheGivenUrl() throws Throwable {
        List<String> received = new ArrayList<>();
        // Port 0 lets the system pick a free port on loopback; the URL below reads the port back
        // from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar", exchange -> {
            // ISO-8859-1 maps each byte to one character, so the PNG bytes in the multipart body
            // can't break the string and its text headers can be searched.
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] answer = "{\"code\":0,\"url\":\"/a/1.png\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            JSONObject upload = new JSONObject().put("headPath", image("head.png", 10, 10).getPath())
                    .put("uploadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar")
                    .put("roleId", "r9");
            Device.call("startUploadHeadIcon " + upload);

            assertTrue(Device.await(() -> evaluated("SDKManager_Android.uploadHeadIconCallByNative(")));
            // The callback must carry 0 and the server's body exactly as received, wrapped in
            // single quotes.
            assertEquals("SDKManager_Android.uploadHeadIconCallByNative(0,'{\"code\":0,\"url\":\"/a/1.png\"}')",
                    lastEvaluated("SDKManager_Android.uploadHeadIconCallByNative("));
            // The multipart form must hold a roleId field with the value r9 and a part named file
            // that carries the file's own name.
            assertTrue(received.get(0).contains("name=\"roleId\"\r\n\r\nr9"));
            assertTrue(received.get(0).contains("name=\"file\"; filename=\"head.png\""));
        } finally {
            // The server is stopped in finally, so its thread and port are released even when an
            // assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theCustomerServicePageOpensWithThePlayersDetails() throws Throwable {
        String url = "http://127.0.0.1:1/cs?roleId=r9&ts=1700000000000&entryType=2&PARAMS=x";
        // Device.call passes openCustomerService as the first String parameter and the JSON as the
        // rest of the line.
        Device.call("onCustomerServiceMessage openCustomerService "
                + new JSONObject().put("url", url).put("apiUrl", "http://127.0.0.1:1/api"));

        assertTrue(Device.top() instanceof CustomerServiceWebViewActivity);
        // The page's WebView is the first child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) Device.top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Object service = shadowOf(page).getJavascriptInterface("roadWebViewService");
        // The JavaScript interface is called through reflection, by method name, as the page's
        // script would call it.
        JSONObject player = new JSONObject((String) service.getClass().getMethod("getPlayerInfo").invoke(service));
        // ts and entryType come back as numbers, and PARAMS from the URL's query comes back under
        // the key params.
        assertEquals(1700000000000L, player.get("ts"));
        assertEquals(2, player.get("entryType"));
        assertEquals("x", player.get("params"));

        service.getClass().getMethod("close").invoke(service);
        // close finishes the page; Device.idle then destroys the finishing activity and resumes
        // AppActivity.
        Device.idle();
        assertTrue(Device.top() instanceof AppActivity);
    }

    @Test
    public void aiHelpAnswersTheGameThroughJsbBridge() throws Throwable {
        AIHelpBridge.initialize("player1", "app-1", "desk.example.test", "en");
        Device.idle();
        assertEquals("desk.example.test", AIHelpSupport.domain);
        // The first message sent after initialising is type 500 with state 1.
        assertEquals("{\"type\":500,\"state\":1,\"msg1\":\"1\"}", JsbBridge.SENT.get(0)[1]);

        AIHelpBridge.showAIHelp("vip");
        Device.idle();

        // Every message in the list, from both calls, goes to the AIHelpCallback channel.
        assertTrue(JsbBridge.SENT.stream().allMatch(sent -> "AIHelpCallback".equals(sent[0])));
        assertTrue(JsbBridge.SENT.stream().anyMatch(sent -> sent[1].equals("{\"type\":502,\"state\":1,\"msg1\":\"1\"}")));
    }

    @Test
    public void theGameCopiesOpensAndSavesThroughTheDevice() throws Throwable {
        // The text after the method name is one String argument, so the spaces in it are kept.
        Device.call("copyToClipboard invite code 42");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Device.call("openUrl http://127.0.0.1:1/news");
        // The browser intent resolves outside the app and carries the link as its data.
        assertEquals(Uri.parse("http://127.0.0.1:1/news"), Device.OUTSIDE.get(Device.OUTSIDE.size() - 1).getData());

        Device.call("saveImage " + image("shot.png", 20, 20));
        // The toast appears asynchronously, so the test waits for it before reading its text.
        assertTrue(Device.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // a path that holds no image is refused with a toast and leaves no gallery entry
        int rows = Device.mediaStore().rows.size();
        // The toast is reset so that the wait below sees the new toast and not the one from the
        // first save.
        ShadowToast.reset();
        Device.call("saveImage " + new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png"));
        assertTrue(Device.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // An unchanged row count shows that the failed save added nothing to the media store.
        assertEquals(rows, Device.mediaStore().rows.size());
    }
}
