package com.daldaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the game's script side has been sent, read from the engine stand-in's log. */
public final class ScriptSide {

    /** Runs the main looper 10 s on, then gives the data of each event of that name, oldest first. */
    public static List<JSONObject> events(String name) throws JSONException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String prefix = "cc.eventManager.dispatchCustomEvent(" + JSONObject.quote(name) + ",";
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                events.add(new JSONObject(item.msg.substring(prefix.length(), item.msg.length() - 2)));
            }
        }
        return events;
    }
}
