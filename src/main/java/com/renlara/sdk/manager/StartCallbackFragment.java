package com.renlara.sdk.manager;

import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;

/**
 * 无界面的 Fragment，代 StartForResultManager 发起 startActivityForResult 并分发结果
 */
public class StartCallbackFragment extends Fragment {
    private final SparseArray<StartForResultManager.CallbackAdapter> mCallbacks = new SparseArray<>();

    public void startForResult(Intent intent, int requestCode, StartForResultManager.CallbackAdapter callback) {
        // startActivityForResult only accepts the lower 16 bits as a request code
        int code = requestCode & 0xffff;
        mCallbacks.put(code, callback);
        startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StartForResultManager.CallbackAdapter callback = mCallbacks.get(requestCode);
        mCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
