/*
 * Each test builds a fresh ApiInterface from RestAdapter.createAPI and calls it synchronously with
 * execute(), so responses are checked on the test thread without callbacks. The stub's view
 * counters and request log confirm what reached the server.
 */
package ir.velnotec.mytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ir.velnotec.mytv.callbacks.CallbackCategories;
import ir.velnotec.mytv.callbacks.CallbackChannel;
import ir.velnotec.mytv.callbacks.CallbackChannelMore;
import ir.velnotec.mytv.callbacks.CallbackDetailCategory;
import ir.velnotec.mytv.callbacks.CallbackSlide;
import ir.velnotec.mytv.models.Channel;
import ir.velnotec.mytv.rests.ApiInterface;
import ir.velnotec.mytv.rests.RestAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's REST calls, through RestAdapter, against the stub web service.
 */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {

    /**
     * With the app's own key the stub accepts the calls, while any other key is refused, as
     * aWrongKeyIsRefused shows.
     */
    private static final String KEY = MainActivity.API_KEY;

    @Rule
    public StubServer server = new StubServer();

    private ApiInterface api() {
        return RestAdapter.createAPI();
    }

    @Test
    public void popularChannelsComeByViewsInPages() throws Exception {
        // A view for channel 16 is sent before paging. With 16 channels and 15 per page, page 1
        // holds 15 and page 2 the remaining 1.
        api().SendViewChannel("16").execute();
        CallbackChannel first = api().getPopularPost(KEY, 1, 15).execute().body();
        CallbackChannel second = api().getPopularPost(KEY, 2, 15).execute().body();
        assertEquals(16, first.count_total);
        assertEquals("1", first.posts.get(0).channel_id);
        assertEquals(15, first.posts.size());
        assertEquals(1, second.posts.size());
    }

    @Test
    public void categoriesAndTheirChannels() throws Exception {
        CallbackCategories categories = api().getAllCategories(KEY, "0").execute().body();
        assertEquals("رادیو", categories.categories.get(1).category_name);
        CallbackDetailCategory radio = api().getCategoryDetailsByPage(KEY, (int) categories.categories.get(1).cid, 1, 15).execute().body();
        assertEquals(1, radio.count_total);
        assertEquals("رادیو جوان", radio.posts.get(0).channel_name);
    }

    @Test
    public void searchMatchesNameOrDescriptionUpToCount() throws Exception {
        // "استانی 1" matches three channels. The count argument caps the result, so a count of 2
        // returns two.
        assertEquals(3, api().getSearchPosts(KEY, "استانی 1", 15).execute().body().posts.size());
        assertEquals(2, api().getSearchPosts(KEY, "استانی 1", 2).execute().body().posts.size());
        // "موسیقی" is matched through channel 3's description, the other half of the
        // name-or-description rule.
        Channel byDescription = api().getSearchPosts(KEY, "موسیقی", 15).execute().body().posts.get(0);
        assertEquals("3", byDescription.channel_id);
    }

    @Test
    public void viewsAreCountedForKnownIdsOnly() throws Exception {
        assertEquals("ok", api().SendViewChannel("3").execute().body().status);
        assertEquals("ok", api().SendViewSlide("2").execute().body().status);
        // An unknown id gets a non-ok status and its counter stays at 0. Known ids are counted
        // once per call.
        assertNotEquals("ok", api().SendViewChannel("999").execute().body().status);
        assertEquals(1, server.service.count("channel:3"));
        assertEquals(1, server.service.count("slide:2"));
        assertEquals(0, server.service.count("channel:999"));
    }

    @Test
    public void alternateLinksOfAChannelBySort() throws Exception {
        // Alternates come back in sort order, each with its own origin. Channel 4 has none, so its
        // status is not "ok".
        CallbackChannelMore more = api().requestMoreChannel(KEY, "1").execute().body();
        assertEquals("سرور یک", more.posts.get(0).getTitle());
        assertEquals("https://alt-origin.example", more.posts.get(1).getorigin());
        assertNotEquals("ok", api().requestMoreChannel(KEY, "4").execute().body().status);
    }

    @Test
    public void slidesCarryTheirActionAndChannel() throws Exception {
        // Slide 0 is a link with no channel. Slide 1 carries a channel whose URL points at the
        // stub's movie file.
        CallbackSlide slides = api().getSlides(KEY).execute().body();
        assertEquals("link", slides.slides.get(0).getActionType());
        assertNull(slides.slides.get(0).getChannelInfo());
        assertTrue(slides.slides.get(1).getChannelInfo().channel_url.endsWith("/webservice/media/movie.mp4"));
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        // The key check happens before paging, so a wrong key gives a non-ok status instead of
        // posts.
        assertNotEquals("ok", api().getPopularPost("wrong", 1, 15).execute().body().status);
    }

    @Test
    public void publishedModeUsesTheSecondApiOnlyForExactlyTrue() throws Exception {
        // The two calls differ only in the case of the stored "publ" value, and the request log
        // shows which base path each one used. Each createAPI call reads the preference afresh, so
        // the value is committed before the call.
        App.getAppContext().getSharedPreferences("AppMOD", 0).edit().putString("publ", "true").commit();
        RestAdapter.createAPI().getAllCategories(KEY, "0").execute();
        App.getAppContext().getSharedPreferences("AppMOD", 0).edit().putString("publ", "True").commit();
        RestAdapter.createAPI().getAllCategories(KEY, "0").execute();
        assertTrue(server.service.requestLog.get(0).startsWith("POST /webservice/api/get_category_index"));
        assertTrue(server.service.requestLog.get(1).startsWith("POST /webservice/api2/get_category_index"));
    }
}
