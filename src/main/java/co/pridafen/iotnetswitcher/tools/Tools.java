/*
 * Static helpers with no state: a phone label joined from the build constants (maker "M" and model
 * "X" give "M X"), and a restart through recreate.
 */
package co.pridafen.iotnetswitcher.tools;

import android.app.Activity;
import android.os.Build;

public class Tools {

    /**
     * The phone's maker and model, the name its switches are saved under in the database.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Builds the activity anew, so that it shows a changed language or ad-free flag.
     */
    public static void restartActivity(Activity activity) {
        activity.recreate();
    }
}
