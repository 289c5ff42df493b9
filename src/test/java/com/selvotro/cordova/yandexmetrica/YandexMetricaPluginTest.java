/*
 * Drives the metrics plugin through Page.exec and checks, by reading the library's own database,
 * which events it recorded and in which session. The library activates once per JVM, so test order
 * matters: the before-init test must run first, and the init test binds the library's service by
 * hand before activating it. Pausing and resuming the activity between reports shows how sessions
 * follow the activity's lifecycle.
 */
package com.selvotro.cordova.yandexmetrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.selvotro.fillwordssimple.app.Page;
import com.yandex.metrica.MetricaService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The library activates once a JVM: the test before init runs first, by name.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class YandexMetricaPluginTest {
    private static final String METRICA = "YandexMetrica";
    /**
     * Holds one options object whose apiKey is handed to the library on init.
     */
    private static final String INIT = "[{\"apiKey\":\"4b2a6f1e-3c5d-4e7f-8a9b-0c1d2e3f4a5b\"}]";

    /** The library's recorded events (type 1): name, value and session type (0 foreground, 1 background). */
    private static List<String> events(Application app, int count) throws InterruptedException {
        File db = new File(app.getNoBackupFilesDir(), "db_metrica_" + app.getPackageName());
        List<String> events = new ArrayList<>();
        // Polls up to 100 times, 100 ms apart, until at least count events appear; each round runs
        // posted main-thread tasks and rereads every row from scratch, so the list is a full
        // snapshot, not a delta.
        for (int wait = 0; wait < 100 && events.size() < count; wait++) {
            Thread.sleep(100);
            Page.idle();
            events.clear();
            // Until the library has written its database there is nothing to read, so the round is
            // skipped.
            if (!db.exists()) continue;
            try (SQLiteDatabase read = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor rows = read.rawQuery("SELECT name, value, session_type FROM reports WHERE type = 1 ORDER BY id", null)) {
                while (rows.moveToNext()) events.add(rows.getString(0) + " " + rows.getString(1) + " " + rows.getInt(2));
            }
        }
        // If the wait runs out the short list is returned and the assert shows what was recorded;
        // an empty value prints as two spaces, as in level_done  0.
        return events;
    }

    @Test
    public void initActivatesTheLibraryThatRecordsEventsInTheActivitysSession() throws Exception {
        // Android would bind the library's own service; Robolectric is told to.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.yandex.metrica.IMetricaService").setData(Uri.parse("metrica://" + app.getPackageName()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MetricaService.class),
                Robolectric.setupService(MetricaService.class).onBind(bind));
        Page page = new Page();
        assertEquals("OK", page.exec(METRICA, "init", INIT).answer());
        assertEquals("OK", page.exec(METRICA, "init", INIT).answer());

        assertEquals("OK", page.exec(METRICA, "reportEvent", "[\"level_done\"]").answer());
        // The activity's pause reaches the library before the next event, which stays in its session.
        page.controller.pause();
        assertEquals("OK", page.exec(METRICA, "reportEvent", "[\"word\", {\"n\": 3}]").answer());
        assertEquals(List.of("level_done  0", "word {\"n\":3} 0"), events(app, 2));
        // Paused past the library's session timeout, the next event opens a background session.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        page.exec(METRICA, "reportEvent", "[\"later\"]").answer();
        page.controller.resume();
        page.exec(METRICA, "reportEvent", "[\"resumed\"]").answer();
        // later, sent while paused past the timeout, lands in session 1; after resume the next
        // event is back in 0.
        assertEquals(List.of("level_done  0", "word {\"n\":3} 0", "later  1", "resumed  0"), events(app, 4));
    }

    @Test
    public void beforeInitEventsAreRefusedAndTheActivityLeavesTheLibraryAlone() throws Exception {
        Page page = new Page();
        // getPlugin creates the plugin if it is not yet loaded, so it is present to see the pause
        // and resume.
        page.plugin(METRICA);
        page.controller.pause().resume();
        assertEquals("YandexMetrica: not initialized", page.exec(METRICA, "reportEvent", "[\"x\"]").answer());
    }

    @Test
    public void unknownActionIsAnError() throws Exception {
        Page.Callback callback = new Page().exec(METRICA, "fly", "[]");
        // Unlike the ads plugin, an unknown action counts as handled and answers an error naming
        // the action.
        assertTrue(callback.handled);
        assertEquals("YandexMetrica: unknown action - fly", callback.answer());
    }
}
