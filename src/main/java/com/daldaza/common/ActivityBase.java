/*
 * Keeps the running game activity in a static field so that code without a Context reaches it
 * through getContext(), and owns the ComponentManager that components join through attach.
 * onResume and permission results reach every attached component in attach order.
 */
package com.daldaza.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity base: the running instance is the context that the bridges and components
 * use, and it forwards the lifecycle to the attached components.
 */
public class ActivityBase extends Cocos2dxActivity {
    private static ActivityBase context;
    private final ComponentManager componentManager = new ComponentManager();

    public static ActivityBase getContext() {
        return context;
    }

    public void attach(Component component) {
        componentManager.add(component);
    }

    public ComponentManager getComponentManager() {
        return componentManager;
    }

    public void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that calls made during the engine's own setup already find
        // this instance.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        componentManager.onResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        componentManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if still this instance, so destroying an older activity never wipes a newer
        // one that already replaced it.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
