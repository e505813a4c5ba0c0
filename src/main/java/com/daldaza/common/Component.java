package com.daldaza.common;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import java.util.Map;

/**
 * A part of the game's native side: init() attaches it to the running ActivityBase, which then
 * forwards the lifecycle; dispatchEvent sends an event with its data to the script side.
 */
public abstract class Component {

    public abstract void init();

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    /**
     * The data goes to the script side as JSON, on the GL thread.
     */
    public void dispatchEvent(String name, Map<String, Object> data) {
        final String script = "cc.eventManager.dispatchCustomEvent(" + JSONObject.quote(name) + ","
                + new JSONObject(data) + ");";
        ActivityBase.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
