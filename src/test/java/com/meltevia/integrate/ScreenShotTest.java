/*
 * Tests, on top of GameSession, that screenshot listening reports the DATA path of each new media
 * store row until stopScreenShotListen, and that saving a game photo copies its bytes into a new
 * store row and reports that row's content URI. Both tests record what their callbacks receive in
 * game.events and read the rows through Device.mediaStore().
 */
package com.meltevia.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;

import com.cocos.game.Device;
import com.cocos.game.Device.MediaStoreProvider;
import com.meltevia.integrate.callback.SavePhotoCallBack;
import com.meltevia.integrate.callback.ScreenShotCallBack;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Screenshots seen through the media store, and game photos saved into it. */
public class ScreenShotTest extends GameSession {

    @Test
    public void aScreenshotIsReportedWhileListening() throws Exception {
        MediaStoreProvider store = Device.mediaStore();
        MelteviaSDK.startScreenShotListen(new ScreenShotCallBack() {
            @Override
            public void getScreenShotPath(String path) {
                game.events.add(path);
            }
        });
        // The screenshot adds a row to the store, and the reported path must equal that row's DATA
        // column.
        Device.screenshot();
        await(() -> !game.events.isEmpty());
        assertEquals(store.rows.get(0).getAsString(MediaStore.Images.Media.DATA), game.events.get(0));

        MelteviaSDK.stopScreenShotListen();
        Device.screenshot();
        // Draining the main looper runs any pending callback, so a single entry in game.events
        // proves the second screenshot went unreported after the stop.
        ShadowLooper.idleMainLooper();
        assertEquals(1, game.events.size());
    }

    @Test
    public void aGamePhotoIsSavedToTheAlbum() throws Exception {
        MediaStoreProvider store = Device.mediaStore();
        File photo = new File(app.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        MelteviaSDK.saveGamePhotoToAlbum(activity, photo.getPath(), new SavePhotoCallBack() {
            @Override
            public void savePhotoResult(boolean status, String path) {
                game.events.add(status + " " + path);
            }
        });
        await(() -> !game.events.isEmpty());
        // The callback reports status and URI as one string, for example "true <images URI>/0",
        // where 0 is the id the test expects the first saved row to get.
        assertEquals("true " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/0", game.events.get(0));
        File saved = new File(store.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        // The saved row's file must hold the same three bytes written to the cache file, which
        // shows the photo was copied and not just registered.
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, Files.readAllBytes(saved.toPath())));
    }
}
