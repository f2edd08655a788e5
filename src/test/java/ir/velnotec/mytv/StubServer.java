package ir.velnotec.mytv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ir.velnotec.mytv.rests.RestAdapter;

import java.nio.file.Paths;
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
        // Android creates the manifest's providers before the app starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.velnotec.mytv.com.squareup.picasso");
        service = new StubWebService(0, Paths.get("stubs/webservice"));
        new RestAdapter.SharedPrefsHelper(App.getAppContext()).setMyVariable(url());
    }

    @Override
    protected void after() {
        service.stop();
    }

    public String url() {
        return "http://127.0.0.1:" + service.port();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
