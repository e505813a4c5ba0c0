// Stand-in for Firebase Messaging under the minified names that the code calls (the FCM server is
// not here): f() is the instance, i() the token of this install, made once and kept.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.h;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging f() {
        return instance;
    }

    public Task<String> i() {
        SharedPreferences preferences = h.getApplicationContext()
                .getSharedPreferences("FirebaseMessaging", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
