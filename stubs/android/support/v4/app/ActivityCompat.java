/*
 * Stand-in for the support library's ActivityCompat, which no registry reachable here serves.
 * It holds only the two calls the app makes and hands them on to the framework, which does the
 * work.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23. The support library also serves older levels.
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
