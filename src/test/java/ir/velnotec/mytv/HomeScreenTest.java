/*
 * Drives MainActivity through Robolectric against the StubServer rule and checks the home screen.
 * It covers the popular tab's paged list, the column setting, category and search results, the
 * player each row opens, the favourites tab, the slider and the programme guide. Most tests start
 * the activity, then poll with waitForRows until the network callbacks have filled a RecyclerView.
 * They use row to scroll a position into view and flush the main looper before reading its views.
 * Stopping the stub service drives the fallback paths, which the static Config fallback flags
 * record.
 */
package ir.velnotec.mytv;

import static ir.velnotec.mytv.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import ir.velnotec.mytv.adapter.SliderAdapter;
import ir.velnotec.mytv.databases.DatabaseHandlerFavorite;
import ir.velnotec.mytv.models.Channel;
import ir.velnotec.mytv.models.Slide;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.StubWebService;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public StubServer server = new StubServer();

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and its first requests have been sent when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView popular(MainActivity activity) {
        return activity.findViewById(R.id.tab_content).findViewById(R.id.recyclerView);
    }

    private static RecyclerView waitForRows(RecyclerView list, int rows) throws InterruptedException {
        // The wait ends only when the adapter exists, holds exactly rows items and has at least
        // one laid-out child. Matching the exact count means a shorter, earlier state does not end
        // the wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // scrollToPosition only takes effect on the next layout pass, so the main looper is idled
        // before the holder is looked up. Without that, findViewHolderForAdapterPosition can
        // return null for an offscreen position.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.channel_name)).getText().toString();
    }

    private long requests(String line) {
        // Counts logged requests by prefix, so "POST /webservice/api/get_popular_posts" matches
        // every page of that call, whatever follows it in the log line.
        return server.service.requestLog.stream().filter(l -> l.startsWith(line)).count();
    }

    private Intent nextStarted() {
        // Each call takes the next pending started activity from the application shadow. Two calls
        // in a row therefore return two different intents, in start order.
        return shadowOf((Application) App.getAppContext()).getNextStartedActivity();
    }

    @Test
    public void popularTabListsTheMostViewedChannelsAndClearsTheFallbackFlag() throws Exception {
        // The flag is set to true first, so the final assertion proves a successful load resets
        // it, not merely that it was never set.
        Config.isUsingFallbackDataPopular = true;
        RecyclerView list = waitForRows(popular(start()), 15);
        assertEquals("شبکه یک", name(row(list, 0)));
        assertEquals("شبکه‌های سراسری", ((TextView) row(list, 0).findViewById(R.id.channel_category)).getText().toString());
        assertFalse(Config.isUsingFallbackDataPopular);
    }

    @Test
    public void twoColumnsWhenTheSettingSaysSo() throws Exception {
        // The setting is written before start so the activity reads it when it builds its layout
        // manager.
        App.getAppContext().getSharedPreferences("settings", 0).edit().putBoolean("column_count_two", true).commit();
        RecyclerView list = waitForRows(popular(start()), 15);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnlyWhileMoreExist() throws Exception {
        RecyclerView list = waitForRows(popular(start()), 15);
        // Binding the last of the 15 rows triggers the next page. The stub has 16 channels in all,
        // so the second page adds one row.
        row(list, 14);
        waitForRows(list, 16);
        assertEquals("شبکه استانی 11", name(row(list, 15)));
        // Scrolling back and then down to the last row again must not send a third request,
        // because the 16 rows already match the total. The request count of 2 checks this.
        list.scrollBy(0, -50);
        row(list, 15);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals(2, requests("POST /webservice/api/get_popular_posts"));
    }

    @Test
    public void aRowOpensThePlayerItsChannelAsks() throws Exception {
        RecyclerView list = waitForRows(popular(start()), 15);
        // Row 0 opens ActivityStreaming2 with the channel's referer in "key.gl_name", while row 1
        // opens ActivityStreaming23. The player class follows each channel's data.
        row(list, 0).findViewById(R.id.lyt_parent).performClick();
        Intent live = nextStarted();
        assertEquals(ActivityStreaming2.class.getName(), live.getComponent().getClassName());
        assertEquals("https://referer.example/", live.getStringExtra("key.gl_name"));
        row(list, 1).findViewById(R.id.lyt_parent).performClick();
        assertEquals(ActivityStreaming23.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pickingACategoryPagesItsChannels() throws Exception {
        MainActivity activity = start();
        ListView categories = activity.findViewById(R.id.list_categories);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // Picks position 2 of the three categories. Its detail list must fill with 11 channels.
        categories.performItemClick(null, 2, 2);
        RecyclerView results = waitForRows(activity.findViewById(R.id.list_results), 11);
        assertEquals("شبکه استانی 1", name(row(results, 0)));
    }

    @Test
    public void searchListsMatchingChannelsAndAnEmptyFieldSendsNothing() throws Exception {
        MainActivity activity = start();
        // This first click happens while the field is still empty. The request count of 1 below
        // shows it sent no search.
        activity.findViewById(R.id.search_button).performClick();
        ((EditText) activity.findViewById(R.id.search_text)).setText("خبر");
        activity.findViewById(R.id.search_button).performClick();
        RecyclerView results = waitForRows(activity.findViewById(R.id.list_results), 2);
        assertEquals(1, requests("POST /webservice/api/get_search_results"));
        row(results, 1).findViewById(R.id.lyt_parent).performClick();
        assertEquals("شبکه خبر", nextStarted().getStringExtra("key.CHANNEL_NAME"));
    }

    @Test
    public void withTheServerDownThePopularListShowsTheShippedChannels() throws Exception {
        // Stopping the service before the activity starts makes the popular request fail. The list
        // then shows the 3 shipped channels instead of 15.
        server.service.stop();
        RecyclerView list = waitForRows(popular(start()), 3);
        assertEquals("شبکه سه (ذخیره)", name(row(list, 0)));
        assertTrue(Config.isUsingFallbackDataPopular);
    }

    @Test
    public void whenTheServerGoesDownCategoryAndSearchFilterTheShippedChannels() throws Exception {
        MainActivity activity = start();
        ListView categories = activity.findViewById(R.id.list_categories);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // The service stops only after the categories have loaded, so only the later category and
        // search requests fail and fall back.
        server.service.stop();
        categories.performItemClick(null, 1, 1);
        RecyclerView results = waitForRows(activity.findViewById(R.id.list_results), 1);
        assertEquals("رادیو پیام (ذخیره)", name(row(results, 0)));
        assertTrue(Config.isUsingFallbackDataCatDeteil);
        ((EditText) activity.findViewById(R.id.search_text)).setText("چهار");
        activity.findViewById(R.id.search_button).performClick();
        // Waits on the flag, not on the row count. results already holds one row from the category
        // fallback, so waitForRows(results, 1) alone would pass at once.
        waitFor(() -> Config.isUsingFallbackDataSearch);
        assertEquals("شبکه چهار (ذخیره)", name(row(waitForRows(results, 1), 0)));
    }

    @Test
    public void aHeartInTheListShowsInTheFavouritesTab() throws Exception {
        MainActivity activity = start();
        // Hearting row 3 stores that channel in the favourites database; the favourites tab later
        // shows it as "شبکه خبر".
        row(waitForRows(popular(activity), 15), 3).findViewById(R.id.fav).performClick();
        assertEquals(1, new DatabaseHandlerFavorite(activity).getAllData().size());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Selecting the second tab swaps the adapter of the same list. Waiting for the
        // AdapterFavorite type keeps the row wait below from matching the old popular adapter.
        waitFor(() -> popular(activity).getAdapter() instanceof ir.velnotec.mytv.adapter.AdapterFavorite);
        RecyclerView favourites = waitForRows(popular(activity), 1);
        assertEquals("شبکه خبر", name(row(favourites, 0)));
        // Un-hearting inside the favourites tab must also remove the row from that tab's list.
        row(favourites, 0).findViewById(R.id.fav).performClick();
        waitFor(() -> favourites.getAdapter().getItemCount() == 0);
    }

    @Test
    public void slidesReportTheirViewAndOpenTheirTarget() throws Exception {
        MainActivity activity = start();
        RecyclerView slider = waitForRows(activity.findViewById(R.id.slider), 2);
        // Slide 0 is a link: clicking it starts a view intent for its URL and reports a view
        // counted as "slide:1". Slide 1 opens ActivityStreamingMovie with its channel's movie URL.
        slider.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_slide).performClick();
        assertEquals("https://www.example.com/event", nextStarted().getDataString());
        waitFor(() -> server.service.count("slide:1") == 1);
        row(slider, 1).findViewById(R.id.image_slide).performClick();
        Intent movie = nextStarted();
        assertEquals(ActivityStreamingMovie.class.getName(), movie.getComponent().getClassName());
        assertTrue(movie.getStringExtra("key.CHANNEL_URL").endsWith("/webservice/media/movie.mp4"));
    }

    @Test
    public void theGuideShowsTodaysPersianDate() throws Exception {
        String[] months = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
        // jalaliToday carries a two-digit month at characters 5 and 6; for example "07" gives
        // months[6], "مهر".
        int month = Integer.parseInt(StubWebService.jalaliToday().substring(5, 7));
        View first = row(waitForRows(popular(start()), 15), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.epg).getVisibility());
        // The guide button on the first popular row opens a dialog whose title must contain both
        // the channel name and the current Persian month.
        first.findViewById(R.id.epg).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        String title = ((TextView) guide.findViewById(R.id.tvTitle)).getText().toString();
        assertTrue(title, title.contains("شبکه یک") && title.contains(months[month - 1]));
    }

    @Test
    public void footballSlidesOpenOnlyWithinTheirTimeWindowAndOtherSlidesNeedNoDuration() throws Exception {
        MainActivity activity = start();
        // Slide times are Unix seconds, and each football slide has a 600-second window. now-60 is
        // inside the window and opens the player. now-700 is past the end and toasts end_event.
        // now+5430 is 5430 s, or 1 hour 30 minutes, before the start. The link slide has null
        // times.
        long now = System.currentTimeMillis() / 1000;
        Channel match = new Channel("1");
        List<Slide> slides = Arrays.asList(
                new Slide("1", "", "activityFootball", ActivityStreaming2.class.getName(), match, String.valueOf(now - 60), "600"),
                new Slide("1", "", "activityFootball", ActivityStreaming2.class.getName(), match, String.valueOf(now - 700), "600"),
                new Slide("1", "", "activityFootball", ActivityStreaming2.class.getName(), match, String.valueOf(now + 5430), "600"),
                new Slide("2", "", "link", "https://www.example.com/event", null, null, null));
        SliderAdapter adapter = new SliderAdapter(activity, slides);
        String[] toasts = new String[4];
        for (int i = 0; i < 4; i++) {
            // Each slide gets a fresh holder so every click uses only that slide's data. Only
            // slides 0 and 3 start an activity, so nextStarted is read just for them and the
            // intents stay in step.
            SliderAdapter.SliderViewHolder holder = adapter.onCreateViewHolder(activity.findViewById(R.id.slider), 0);
            adapter.onBindViewHolder(holder, i);
            holder.itemView.findViewById(R.id.image_slide).performClick();
            toasts[i] = ShadowToast.getTextOfLatestToast();
            if (i == 0) assertEquals("1", nextStarted().getStringExtra("key.CHANNEL_ID"));
            if (i == 3) assertEquals("https://www.example.com/event", nextStarted().getDataString());
        }
        assertEquals(activity.getString(R.string.end_event), toasts[1]);
        assertEquals("1 ساعت و 30 دقیقه تا شروع", toasts[2]);
    }
}
