// Stand-in for the Cocos engine's activity (the engine can't be had here): a plain Activity whose
// content is an empty game view; it hands itself to CocosHelper for the game-thread and path calls.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class CocosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosHelper.activity = this;
        setContentView(new FrameLayout(this));
    }
}
