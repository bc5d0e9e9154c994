/*
 * A JUnit rule that each test class declares with @Rule. before() starts the server, makes
 * AsyncTask work run inline and signs out of Firebase; after() stops the server. Tests point
 * switch URLs at url(path), then check requests for what the app sent, and set answers for what a
 * status check should read. The static helpers stand apart from the server: store and stored write
 * and read the same Variables JSON the app keeps, read and signIn wrap Firebase calls, and start
 * runs an activity from a captured intent.
 */
package co.pridafen.iotnetswitcher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.pridafen.iotnetswitcher.model.Kapcsolo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The switch devices of the tests, as a rule: a loopback HTTP server that logs each path it is
 * asked for and answers with the body set for it ("ok" by default; 404 under /missing). Beside it,
 * helpers for the app's stored switches, sign-in and database reads.
 */
public class Devices extends ExternalResource {
    /**
     * A copy-on-write list, since the server thread appends while the test thread reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, String> answers = new HashMap<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Keyed by exact path, so answers.put("/st", "on") makes a GET of /st read "on"; the
            // query string plays no part.
            String body = answers.getOrDefault(path, "ok");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A /missing path still sends its body, but with status 404.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The app's GETs run where they are started, so each test sees their effect at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test begins with no Firebase user.
        FirebaseAuth.getInstance().signOut();
    }

    public String url(String path) {
        // Usable only between before() and after(), while server is set.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    public static Kapcsolo kapcsolo(int id, String name, boolean rgb, String onUrl, String offUrl, String colorUrl, String stUrl) {
        Kapcsolo k = new Kapcsolo();
        k.setId(id);
        k.setName(name);
        k.setRgb(rgb);
        k.setOnUrl(onUrl);
        k.setOffUrl(offUrl);
        k.setColorUrl(colorUrl);
        k.setStUrl(stUrl);
        return k;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static void store(Kapcsolo... switches) {
        HashMap<String, Kapcsolo> map = new HashMap<>();
        for (Kapcsolo k : switches) {
            // Keyed by the id's decimal string; two switches with the same id leave only the last
            // one.
            map.put(String.valueOf(k.getId()), k);
        }
        // commit writes at once, unlike apply, so an activity built next reads the new map.
        prefs().edit().putString("Variables", new Gson().toJson(map)).commit();
    }

    public static HashMap<String, Kapcsolo> stored() {
        // A missing entry falls back to "{}", which gives an empty map.
        HashMap<String, Kapcsolo> map = new Gson().fromJson(prefs().getString("Variables", "{}"),
                new TypeToken<HashMap<String, Kapcsolo>>() { }.getType());
        return map;
    }

    public static DataSnapshot read(DatabaseReference ref) {
        DataSnapshot[] read = new DataSnapshot[1];
        // Returns whatever the listener has stored by the time the call returns; if it has not
        // fired yet, the result is null.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return read[0];
    }

    public static String signIn(String idToken) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        // Returns the uid of whoever is current after the call; tests use it to build that user's
        // database path.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Starts the activity that an intent names, as Android would, and lets its posted work run. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The intent must name its class explicitly; a name that can't be loaded fails the
            // test with an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives create, start, post-create, resume and visible; idle then runs whatever
            // those steps posted to the main looper.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
