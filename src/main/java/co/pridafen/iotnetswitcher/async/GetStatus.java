/*
 * Runs one status check per execute. The GET happens off the main thread, and only onPostExecute,
 * on the main thread, touches the switch and calls MainActivity.updList.
 */
package co.pridafen.iotnetswitcher.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import co.pridafen.iotnetswitcher.activity.MainActivity;
import co.pridafen.iotnetswitcher.model.Kapcsolo;

import java.io.IOException;

/**
 * Reads a switch's status URL and stores its state: an answer of 1, on or true (any case) means
 * on, any other answer off. An empty status URL or a failed call leaves the state as it was.
 */
public class GetStatus extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetStatus";
    private Context myContext;
    private Kapcsolo kapcsolo;

    public GetStatus(Context myContext, Kapcsolo kapcsolo) {
        this.myContext = myContext;
        this.kapcsolo = kapcsolo;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String stUrl = kapcsolo.getStUrl();
        if (stUrl == null || stUrl.isEmpty()) {
            // null means "no news"; the result type is Boolean rather than boolean so that it can
            // carry it.
            return null;
        }
        try {
            String status = Switcher.get(stUrl).trim();
            // For example, " ON" with a trailing newline trims to "ON" and counts as on, while "0"
            // or "off" give false.
            return status.equals("1") || status.equalsIgnoreCase("on") || status.equalsIgnoreCase("true");
        } catch (IOException e) {
            Log.e(TAG, "Status of " + kapcsolo.getName() + " failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean on) {
        if (on != null) {
            kapcsolo.setState(on);
            MainActivity.updList(kapcsolo, myContext);
        }
    }
}
