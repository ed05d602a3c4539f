// Stand-in for the Cocos engine's JsbBridge (no JS engine here): sendToScript prints what it is
// given and keeps it in SENT, each as {arg0, arg1}.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsbBridge {

    public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<>());

    public static void sendToScript(String arg0, String arg1) {
        SENT.add(new String[]{arg0, arg1});
        System.out.println("sendToScript " + arg0 + " " + arg1);
    }
}
