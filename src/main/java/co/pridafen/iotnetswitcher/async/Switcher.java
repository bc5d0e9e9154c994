/*
 * Fires control requests. doInBackground walks its URLs in order and GETs each one, ignoring the
 * body; the static get also serves GetStatus, which needs the body. One URL failing does not stop
 * the rest.
 */
package co.pridafen.iotnetswitcher.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an HTTP GET to each URL it is run with; the switch acts on the request itself. A failed
 * call is logged and changes nothing.
 */
public class Switcher extends AsyncTask<String, Void, Void> {
    private static final String TAG = "Switcher";

    public Switcher(Context context) {
    }

    @Override
    protected Void doInBackground(String... urls) {
        for (String url : urls) {
            try {
                get(url);
            } catch (IOException e) {
                Log.e(TAG, "GET " + url + " failed: " + e);
            }
        }
        return null;
    }

    /**
     * GETs the URL and returns the body of the answer.
     */
    static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Each wait is capped at 5000 ms, so an unreachable switch fails with an IOException after
        // about five seconds instead of holding the task.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // An HTTP error status such as 404 makes getInputStream throw, so callers see it as an
        // IOException.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read gives -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
