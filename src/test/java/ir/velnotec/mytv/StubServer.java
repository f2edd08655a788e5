/*
 * Sets up each test and tears it down again, as a JUnit rule. Before a test it gives Retrofit a
 * main-thread callback VM, moves Robolectric's clock to now and creates Picasso's provider. It
 * then starts StubWebService on a free port and stores that address as the app's server. After the
 * test it stops the service and releases the static players. Tests call waitFor to pump the main
 * looper while real server threads answer.
 */
package ir.velnotec.mytv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import ir.velnotec.mytv.rests.RestAdapter;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import webservice.StubWebService;

/**
 * Starts the stub web service on a free port and points the app's server address at it.
 */
public class StubServer extends ExternalResource {

    public StubWebService service;

    @Override
    protected void before() throws Throwable {
        // Retrofit hands its callbacks to Android's main thread only on a VM that calls itself Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        // Robolectric's clock starts in 1970; the guide needs today's date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Android creates the manifest's providers before the app starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.velnotec.mytv.com.squareup.picasso");
        // Port 0 lets the system choose a free port, which url() reads back from the bound server,
        // so the address is saved only after this line.
        service = new StubWebService(0, Paths.get("stubs/webservice"));
        new RestAdapter.SharedPrefsHelper(App.getAppContext()).setServerAddress(url());
    }

    @Override
    protected void after() {
        service.stop();
        // The players are static: release them while their threads still run, or the next
        // test's player waits for a thread that is gone.
        ActivityStreaming2.releasePlayer();
        if (ActivityStreamingMovie.player != null) {
            ActivityStreamingMovie.player.release();
            ActivityStreamingMovie.player = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + service.port();
    }

    /**
     * Runs the main looper and moves the clock on until the condition holds, for at most twenty
     * seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, while each pass also moves Robolectric's clock on by 100
        // ms, so the app may see far more than twenty seconds go by; the short real sleep gives
        // the server's threads time to answer.
        Instant end = Instant.now().plusSeconds(20);
        while (!condition.getAsBoolean()) {
            if (Instant.now().isAfter(end)) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
