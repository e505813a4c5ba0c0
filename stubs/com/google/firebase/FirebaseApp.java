// Stand-in for the Firebase app (Firebase is not here): getApps(Context) gives the apps, which are
// the default app alone.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static final FirebaseApp defaultApp = new FirebaseApp();
    private Context applicationContext;

    public static List<FirebaseApp> getApps(Context context) {
        defaultApp.applicationContext = context.getApplicationContext();
        return Collections.singletonList(defaultApp);
    }

    public static FirebaseApp getInstance() {
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
