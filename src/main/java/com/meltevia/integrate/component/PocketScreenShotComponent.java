/*
 * Singleton with two jobs. It watches external image changes through a ContentObserver and passes
 * a new screenshot's path to SDKHelper. It also copies a game photo file into a new media row and
 * reports the result. startScreenShotListen and stopScreenShotListen work as a pair: the observer
 * field is non-null exactly while one is registered, and init() does nothing.
 */
package com.meltevia.integrate.component;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.meltevia.integrate.helper.SDKHelper;
import com.renlara.sdk.common.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Screenshots (plugin type 6): watches the media store for new screenshot images and saves game
 * photos into the album through it.
 */
public class PocketScreenShotComponent {
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private ContentObserver screenShotObserver;
    private static PocketScreenShotComponent instance;

    private PocketScreenShotComponent() {
    }

    public static PocketScreenShotComponent getInstance() {
        if (PocketScreenShotComponent.instance == null) {
            PocketScreenShotComponent.instance = new PocketScreenShotComponent();
        }
        return PocketScreenShotComponent.instance;
    }

    public void init() {
    }

    public void startScreenShotListen(Activity activity) {
        if (screenShotObserver != null) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        // The handler on the main looper makes onChange run on the main thread, so the query and
        // the SDKHelper callback happen there.
        screenShotObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = latestScreenShot(resolver);
                if (path != null) {
                    SDKHelper.getScreenShotPath(path);
                }
            }
        };
        // Passing true also delivers changes for URIs below the images URI, such as single image
        // rows.
        resolver.registerContentObserver(IMAGES, true, screenShotObserver);
    }

    public void stopScreenShotListen(Activity activity) {
        if (screenShotObserver == null) {
            return;
        }
        activity.getContentResolver().unregisterContentObserver(screenShotObserver);
        // Clearing the field lets a later start register a fresh observer.
        screenShotObserver = null;
    }

    /**
     * The newest image, when its name or path says it is a screenshot.
     */
    private String latestScreenShot(ContentResolver resolver) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor cursor = resolver.query(IMAGES, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor or an empty result means there is no image, so null is returned;
            // try-with-resources skips closing a null cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String path = cursor.getString(0);
            // Columns follow the projection order. For example, a name of Screenshot_20.png with
            // path /sdcard/Pictures/Screenshots/Screenshot_20.png gives text that contains
            // screenshot, so the path is returned, while IMG_1.jpg under /DCIM gives null.
            String name = (cursor.getString(1) + " " + path).toLowerCase();
            return name.contains("screenshot") ? path : null;
        } catch (Exception e) {
            LogUtils.e("screenshot query failed: " + e.getMessage());
            return null;
        }
    }

    public void saveGamePhotoToAlbum(Activity activity, String photoPath) {
        ContentResolver resolver = activity.getContentResolver();
        // String.valueOf turns a null path into the text null, so opening the file fails below and
        // the failure callback runs, instead of a NullPointerException here.
        File photo = new File(String.valueOf(photoPath));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photo.getName());
        // Only a lower-case .png suffix gives image/png; anything else, including .PNG or .webp,
        // is labelled image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, photo.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        // The source file is opened before the insert, so a missing file fails without creating a
        // media row.
        try (InputStream in = new FileInputStream(photo)) {
            Uri uri = resolver.insert(IMAGES, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which ends the copy loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // On a copy failure the half-written row is deleted, then the exception is
                // rethrown so the outer handler reports failure. The null check covers an insert
                // that returned no row.
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
                throw e;
            }
            // Success reports the new content URI as text, not a file path.
            SDKHelper.getSavePhotoCallBack(true, uri.toString());
        } catch (Exception e) {
            LogUtils.e("save photo failed: " + e.getMessage());
            // Failure sends the exception message in the path slot, or the text null when there is
            // no message.
            SDKHelper.getSavePhotoCallBack(false, String.valueOf(e.getMessage()));
        }
    }
}
