// Stand-in for the Firebase app under the minified name that the code calls (Firebase is not here):
// i(Context) gives the apps, which are the default app alone.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class h {
    private static final h defaultApp = new h();
    private Context applicationContext;

    public static List<h> i(Context context) {
        defaultApp.applicationContext = context.getApplicationContext();
        return Collections.singletonList(defaultApp);
    }

    /** The default app's context, for the stand-in's FirebaseMessaging. */
    public static Context getApplicationContext() {
        return defaultApp.applicationContext;
    }
}
