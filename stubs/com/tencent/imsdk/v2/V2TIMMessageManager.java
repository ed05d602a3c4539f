// Stand-in for Tencent IM (com.tencent.imsdk.v2, not served by any registry): an in-process IM.
// Sending a sound message stores a copy of its file (the upload) and hands it, with that copy's
// file URL, to the sender and then to every message listener of the group. SENT keeps each message.
package com.tencent.imsdk.v2;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {

    public static final List<V2TIMMessage> SENT = Collections.synchronizedList(new ArrayList<>());

    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {}

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.add(listener);
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return new V2TIMMessage(UUID.randomUUID().toString(), new V2TIMSoundElem(soundPath, duration));
    }

    /**
     * priority, onlineUserOnly and offlinePushInfo are ignored in this stub, while the Tencent SDK
     * uses them for message priority, online-only delivery and offline push.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, Object offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        V2TIMManager.post(() -> {
            File source = new File(message.soundElem.path);
            if (manager.loginUser == null) {
                callback.onError(6014, "not logged in");
                return;
            }
            if (!source.isFile()) {
                callback.onError(6004, "sound file not found: " + source);
                return;
            }
            try {
                File store = new File(manager.context.getCacheDir(), "im-standin");
                store.mkdirs();
                File copy = new File(store, message.msgID + "-" + source.getName());
                Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                message.soundElem.url = Uri.fromFile(copy).toString();
            } catch (Exception e) {
                callback.onError(6004, "upload failed: " + e.getMessage());
                return;
            }
            message.sender = manager.loginUser;
            // A one-to-one send takes the receiver as its group ID here, whereas in the Tencent
            // SDK such a message carries no group ID.
            message.groupID = groupID != null ? groupID : receiver;
            SENT.add(message);
            System.out.println("IM message " + message.msgID + " to " + message.groupID + ": " + message.soundElem.url);
            callback.onProgress(100);
            callback.onSuccess(message);
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvNewMessage(message);
            }
        });
        return message.msgID;
    }
}
