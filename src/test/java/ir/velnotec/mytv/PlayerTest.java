/*
 * Opens the player screens with intents shaped like the home screen's: ActivityStreaming2, its
 * subclass ActivityStreaming23, and ActivityStreamingMovie. It checks what reaches the stub:
 * stream requests with their headers, view reports, alternate-server buttons, idle retries,
 * favourites and downloads. The player lives in a static field, so tests also check which screen
 * may release it. The private idleRetryCount is read and set by reflection to observe the retry
 * counter and to skip ahead in it.
 */
package ir.velnotec.mytv;

import static ir.velnotec.mytv.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;

import ir.velnotec.mytv.callbacks.CallbackChannelMore;
import ir.velnotec.mytv.databases.DatabaseHandlerFavorite;
import ir.velnotec.mytv.models.ButtonData;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public StubServer server = new StubServer();

    /**
     * Builds every extra a player screen reads. "key.wplayer" is "1" only for ActivityStreaming23,
     * and the name is "شبکه " plus the id, which the favourite test looks up.
     */
    private Intent channel(Class<?> player, String id, String category, String url, String isGl, String referer, String origin, String agent) {
        return new Intent(App.getAppContext(), player)
                .putExtra("key.CHANNEL_CATEGORY", category).putExtra("key.CHANNEL_ID", id)
                .putExtra("key.CHANNEL_NAME", "شبکه " + id).putExtra("key.CHANNEL_IMAGE", "tv.png")
                .putExtra("key.CHANNEL_URL", url).putExtra("key.CHANNEL_DESCRIPTION", "")
                .putExtra("key.is_gl", isGl).putExtra("key.gl_name", referer).putExtra("key.origin", origin)
                .putExtra("key.is_vpn", "0").putExtra("key.is_IRIB", "1")
                .putExtra("key.wplayer", player == ActivityStreaming23.class ? "1" : "0").putExtra("key.agent", agent);
    }

    private Intent live(Class<?> player, String id, String file) {
        // A live channel in the national category on the stub's media path, with "key.is_gl" "1"
        // and an empty referer, origin and agent.
        return channel(player, id, "شبکه‌های سراسری", server.url() + "/webservice/media/" + file, "1", "", "", "");
    }

    private ActivityStreaming2 open(Intent intent) {
        // The component's class name picks which player class Robolectric builds. Either way it is
        // returned through the common ActivityStreaming2 type.
        Class<? extends ActivityStreaming2> player = intent.getComponent().getClassName().endsWith("23")
                ? ActivityStreaming23.class : ActivityStreaming2.class;
        return Robolectric.buildActivity(player, intent).setup().get();
    }

    private long requests(String line) {
        return server.service.requestLog.stream().filter(l -> l.startsWith(line)).count();
    }

    private static int idleCount(ActivityStreaming2 activity) throws Exception {
        // idleRetryCount is private, so reflection is used to read it. Renaming the field breaks
        // these tests at run time, not at compile time.
        Field field = ActivityStreaming2.class.getDeclaredField("idleRetryCount");
        field.setAccessible(true);
        return field.getInt(activity);
    }

    private static LinearLayout buttons(ActivityStreaming2 activity) {
        return activity.findViewById(R.id.buttonContainer);
    }

    @Test
    public void liveChannelRequestsItsStreamWithRefererOriginAndAgentAndListsAlternateServers() throws Exception {
        ActivityStreaming2 activity = open(channel(ActivityStreaming2.class, "1", "شبکه‌های سراسری",
                server.url() + "/webservice/media/live/index.m3u8", "0", "https://referer.example/", "https://origin.example", "MyTVAgent/1.0"));
        // The log line appends the user agent, referer and origin after " | ", so this prefix
        // matches only when all three intent extras reached the request. The two buttons are
        // channel 1's alternate links.
        waitFor(() -> requests("GET /webservice/media/live/index.m3u8 | ua=MyTVAgent/1.0 | referer=https://referer.example/ | origin=https://origin.example") > 0);
        waitFor(() -> buttons(activity).getChildCount() == 2);
        assertEquals("سرور یک", ((Button) buttons(activity).getChildAt(0)).getText().toString());
    }

    @Test
    public void viewIsReportedOnceWhenPlaybackFirstGetsReady() throws Exception {
        open(live(ActivityStreaming23.class, "2", "live/index.m3u8"));
        // The count of 1 after a segment request shows the view was reported once when playback
        // got ready, not once per segment.
        waitFor(() -> ActivityStreaming2.isSendView);
        waitFor(() -> requests("GET /webservice/media/live/seg0.ts") > 0);
        assertEquals(1, server.service.count("channel:2"));
    }

    @Test
    public void radioPlaysAsProgressiveStream() throws Exception {
        ActivityStreaming2 activity = open(channel(ActivityStreaming2.class, "3", "رادیو",
                server.url() + "/webservice/media/radio.wav", "1", "", "", "MyTVRadio/1.0"));
        // A .wav URL in the "رادیو" category is requested with the intent's agent, and the radio
        // image is shown instead of video.
        waitFor(() -> requests("GET /webservice/media/radio.wav | ua=MyTVRadio/1.0") > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radioimg).getVisibility());
    }

    @Test
    public void emptyUrlShowsNoVideoAndCloses() {
        // An empty URL makes the screen toast novideofound and finish during setup.
        ActivityStreaming2 activity = open(channel(ActivityStreaming2.class, "4", "شبکه‌های سراسری", "", "1", "", "", ""));
        assertEquals(activity.getString(R.string.novideofound), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heartAddsAndRemovesTheChannelAndThePanelListsFavorites() {
        DatabaseHandlerFavorite database = new DatabaseHandlerFavorite(App.getAppContext());
        ActivityStreaming2 activity = open(live(ActivityStreaming23.class, "2", "live/index.m3u8"));
        activity.findViewById(R.id.ic_favorite).performClick();
        // The heart stores the channel under its id, with the name built by channel().
        assertEquals("شبکه 2", database.getFavRow("2").get(0).channel_name);

        // A second screen for another channel must list the one favourite in its panel. Clicking
        // the first screen's heart again then empties the database.
        ActivityStreaming2 again = open(live(ActivityStreaming23.class, "4", "live/index.m3u8"));
        RecyclerView panel = again.findViewById(R.id.recyclerView);
        assertEquals(1, panel.getAdapter().getItemCount());
        activity.findViewById(R.id.ic_favorite).performClick();
        assertTrue(database.getAllData().isEmpty());
    }

    @Test
    public void failingStreamMovesToAnAlternateLinkWithThatLinksHeaders() throws Exception {
        // offline.m3u8 fails, and the player then moves to the single alternate link. That request
        // must carry the link's own agent, referer and origin, not the intent's referer.
        ActivityStreaming2 activity = open(channel(ActivityStreaming2.class, "5", "شبکه‌های سراسری",
                server.url() + "/webservice/media/offline.m3u8", "0", "https://nasim-referer.example/", "", ""));
        waitFor(() -> buttons(activity).getChildCount() == 1);
        waitFor(() -> requests("GET /webservice/media/live/index.m3u8 | ua=Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/89.0.4389.128 Safari/537.36"
                + " | referer=https://backup-referer.example/ | origin=https://backup-origin.example") > 0);
        // The counter stands at 3 and the failing URL was requested at least three times, so the
        // alternate is tried only after the in-place retries.
        assertEquals(3, idleCount(activity));
        assertTrue(requests("GET /webservice/media/offline.m3u8") >= 3);
    }

    @Test
    public void alternateServersComeFromTheCacheWhenTheServerIsDown() throws Exception {
        // The first screen loads channel 5's alternates while the service is up. After the stop,
        // the second screen still shows the one button, "سرور پشتیبان", from the cache.
        ActivityStreaming2 first = open(live(ActivityStreaming2.class, "5", "live/index.m3u8"));
        waitFor(() -> buttons(first).getChildCount() == 1);
        server.service.stop();
        ActivityStreaming2 second = open(live(ActivityStreaming2.class, "5", "live/index.m3u8"));
        waitFor(() -> buttons(second).getChildCount() == 1);
        assertEquals("سرور پشتیبان", ((Button) buttons(second).getChildAt(0)).getText().toString());
    }

    @Test
    public void idleEventsRetryInPlaceThenStopWithoutAlternates() throws Exception {
        // Channel 4 has no alternates. After the retries the progress image shows, the counter
        // stays at 3, the player is kept, and nothing is requested from the live path.
        ActivityStreaming2 activity = open(live(ActivityStreaming2.class, "4", "offline.m3u8"));
        waitFor(() -> activity.findViewById(R.id.progressBar_image).getVisibility() == View.VISIBLE);
        assertEquals(3, idleCount(activity));
        assertNotNull(ActivityStreaming2.player);
        assertEquals(0, requests("GET /webservice/media/live"));
    }

    @Test
    public void theTenthIdleEventReleasesThePlayerAndTheRetryImageRestartsARadio() throws Exception {
        ActivityStreaming2 activity = open(channel(ActivityStreaming2.class, "3", "رادیو",
                server.url() + "/webservice/media/offline.wav", "1", "", "", ""));
        Field field = ActivityStreaming2.class.getDeclaredField("idleRetryCount");
        field.setAccessible(true);
        // Setting the counter to 9 makes the next idle event the tenth. That event releases the
        // static player, resets the counter to 0 and shows the retry text. Clicking the retry
        // image then requests the radio again and creates a new player.
        field.setInt(activity, 9);
        waitFor(() -> ActivityStreaming2.player == null);
        assertEquals(0, idleCount(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_text).getVisibility());
        long before = requests("GET /webservice/media/offline.wav");
        activity.findViewById(R.id.progressBar_image).performClick();
        waitFor(() -> requests("GET /webservice/media/offline.wav") > before);
        assertNotNull(ActivityStreaming2.player);
    }

    @Test
    public void aFailingRadioMovesToItsCachedAlternateAsAProgressiveStream() throws Exception {
        CallbackChannelMore cached = new CallbackChannelMore();
        cached.status = "ok";
        cached.posts.add(new ButtonData(1, 3, "سرور رادیو", server.url() + "/webservice/media/radio.wav", 1, "", "fa", ""));
        // The alternate list is written to "fallback_data" under "posts_data_more" before the
        // screen opens, so a failing offline.wav has a cached alternate to move to.
        App.getAppContext().getSharedPreferences("fallback_data", 0).edit().putString("posts_data_more", new Gson().toJson(cached)).commit();
        ActivityStreaming2 activity = open(channel(ActivityStreaming2.class, "3", "رادیو",
                server.url() + "/webservice/media/offline.wav", "1", "", "", ""));
        // The view is reported only when playback gets ready, which happens on the alternate. So
        // the count marks the switch as done, and str_url must then hold the alternate's URL.
        waitFor(() -> server.service.count("channel:3") == 1);
        assertEquals(server.url() + "/webservice/media/radio.wav", activity.str_url);
    }

    @Test
    public void anOlderLiveScreenClosedLaterKeepsTheNewerPlayer() {
        // The older screen is kept as a controller so it can be torn down after a newer screen has
        // replaced the static player. Destroying it must leave the newer player in place.
        ActivityController<ActivityStreaming2> older = Robolectric.buildActivity(ActivityStreaming2.class, live(ActivityStreaming2.class, "4", "live/index.m3u8")).setup();
        open(live(ActivityStreaming2.class, "2", "live/index.m3u8"));
        SimpleExoPlayer newer = ActivityStreaming2.player;
        older.pause().stop().destroy();
        assertSame(newer, ActivityStreaming2.player);
    }

    @Test
    public void aMovieScreenReleasesOnlyItsOwnPlayerWhenItCloses() throws Exception {
        Intent intent = channel(ActivityStreamingMovie.class, "100", "فیلم", server.url() + "/webservice/media/movie.mp4", "1", "", "", "");
        // Both movie screens share one intent, and the static player belongs to the newer one.
        // Closing the older screen must keep it playing; closing the newer one sets the field to
        // null.
        ActivityController<ActivityStreamingMovie> older = Robolectric.buildActivity(ActivityStreamingMovie.class, intent).setup();
        ActivityController<ActivityStreamingMovie> newer = Robolectric.buildActivity(ActivityStreamingMovie.class, intent).setup();
        SimpleExoPlayer player = ActivityStreamingMovie.player;
        waitFor(player::isPlaying);
        older.pause().stop().destroy();
        assertSame(player, ActivityStreamingMovie.player);
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        player.setPlayWhenReady(false);
        newer.pause().stop().destroy();
        assertNull(ActivityStreamingMovie.player);
    }

    @Test
    public void moviePlaysReportsItsViewAndDownloadsThroughDownloadManager() throws Exception {
        Intent intent = channel(ActivityStreamingMovie.class, "100", "فیلم", server.url() + "/webservice/media/movie.mp4", "1", "", "", "");
        ActivityStreamingMovie movie = Robolectric.buildActivity(ActivityStreamingMovie.class, intent).setup().get();
        waitFor(() -> server.service.count("channel:100") == 1);
        // The menu opens an AlertDialog whose positive button hands the movie URL to
        // DownloadManager. Idling the looper runs any posted work before the queue is read.
        movie.findViewById(R.id.ic_menu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) movie.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's DownloadManager records the request, so the query's first row holds the
        // enqueued URI.
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            assertTrue(queued.moveToFirst());
            assertEquals(server.url() + "/webservice/media/movie.mp4",
                    queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        }
    }
}
