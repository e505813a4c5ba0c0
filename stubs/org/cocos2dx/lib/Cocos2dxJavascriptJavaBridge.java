// Stand-in for the Cocos2d-x script bridge (the engine and its script side are not here): there is
// no script engine, so it logs the script that it was given.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}
