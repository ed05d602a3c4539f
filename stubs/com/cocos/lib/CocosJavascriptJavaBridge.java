// Stand-in for the Cocos engine's JS bridge (no JS engine here): evalString prints the script it
// is given and keeps it in EVALUATED so a run can see what the app sent to the game.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CocosJavascriptJavaBridge {

    public static final List<String> EVALUATED = Collections.synchronizedList(new ArrayList<>());

    public static void evalString(String value) {
        EVALUATED.add(value);
        System.out.println("evalString " + value);
    }
}
