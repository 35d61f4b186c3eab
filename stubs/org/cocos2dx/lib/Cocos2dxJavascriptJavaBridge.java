// Stand-in for the Cocos2d-x engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge (native script bridge).
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Evaluates script in the running game. With no engine, each script is kept in order so the host
 * can read what the game was sent.
 */
public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String script) {
        evaluated.add(script);
        return 1;
    }

    public static List<String> evaluatedScripts() {
        return evaluated;
    }
}
