package com.cocos.game;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The device's microphone for the start: a recording that stops leaves its file where the app asked
 * for it (Robolectric's recorder writes none); the sound itself is silence, an empty file.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            new File(getOutputPath()).createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
