/*
 * Builds the home screen in onCreate. Two independent requests fill the slide strip and the
 * category names, the search box is wired up, and the popular tab shows first. Choosing a category
 * or searching fills the shared results list, either through a new ChannelPager or a single search
 * call, so whichever ran last owns that view. Both paths fall back to the shipped channel asset
 * when the server gives nothing usable, and set the matching Config flag. Tapping a search result
 * hands the channel's fields to a player activity as intent extras.
 */
package ir.velnotec.mytv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import ir.velnotec.mytv.Fragment.FragmentFavorite;
import ir.velnotec.mytv.Fragment.FragmentPopular;
import ir.velnotec.mytv.adapter.AdapterSearch;
import ir.velnotec.mytv.adapter.SliderAdapter;
import ir.velnotec.mytv.callbacks.CallbackCategories;
import ir.velnotec.mytv.callbacks.CallbackChannel;
import ir.velnotec.mytv.callbacks.CallbackSlide;
import ir.velnotec.mytv.models.Category;
import ir.velnotec.mytv.models.Channel;
import ir.velnotec.mytv.rests.RestAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: slides, search, categories, and the popular and favourite tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Sent as the first argument of every API call here and in the fragments.
     */
    public static final String API_KEY = "YOUR_API_KEY";

    private RecyclerView results;
    /**
     * Filled once from the category reply. ListView positions index into it, so the name list is
     * built from it in the same order.
     */
    private final List<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        results = findViewById(R.id.list_results);
        results.setLayoutManager(new LinearLayoutManager(this));

        RecyclerView slider = findViewById(R.id.slider);
        slider.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Slides are optional: a bad status or a failure is only logged, and the strip stays
        // without an adapter.
        RestAdapter.createAPI().getSlides(API_KEY).enqueue(new Callback<CallbackSlide>() {
            @Override
            public void onResponse(Call<CallbackSlide> call, Response<CallbackSlide> response) {
                CallbackSlide resp = response.body();
                if (resp != null && "ok".equals(resp.status)) {
                    slider.setAdapter(new SliderAdapter(MainActivity.this, resp.slides));
                }
            }

            @Override
            public void onFailure(Call<CallbackSlide> call, Throwable t) {
                Log.d("getSlides", "failed", t);
            }
        });

        EditText searchText = findViewById(R.id.search_text);
        // Trimmed so that a query of only spaces counts as empty and search ignores it.
        findViewById(R.id.search_button).setOnClickListener(v -> search(searchText.getText().toString().trim()));

        ListView categoryList = findViewById(R.id.list_categories);
        // Clicks index categories by row position. Before the reply arrives the ListView has no
        // adapter, so no click can index an empty list.
        categoryList.setOnItemClickListener((parent, view, position, id) -> showCategory(categories.get(position)));
        RestAdapter.createAPI().getAllCategories(API_KEY, "0").enqueue(new Callback<CallbackCategories>() {
            @Override
            public void onResponse(Call<CallbackCategories> call, Response<CallbackCategories> response) {
                CallbackCategories resp = response.body();
                if (resp != null && "ok".equals(resp.status)) {
                    // addAll keeps the same list object that the click listener reads.
                    categories.addAll(resp.categories);
                    List<String> names = new ArrayList<>();
                    for (Category category : categories) names.add(category.category_name);
                    categoryList.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, names));
                }
            }

            @Override
            public void onFailure(Call<CallbackCategories> call, Throwable t) {
                Log.d("getAllCategories", "failed", t);
            }
        });

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.popular));
        tabs.addTab(tabs.newTab().setText(R.string.favorites));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A fresh fragment is created each time, so the popular tab restarts from page 1
                // and favourites re-read the database.
                showTab(tab.getPosition() == 0 ? new FragmentPopular() : new FragmentFavorite());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Shown directly because adding the first tab selects it before the listener is attached,
        // so no selection event fires for it.
        showTab(new FragmentPopular());
    }

    private void showTab(Fragment fragment) {
        // replace removes whichever tab fragment is in tab_content, so only one tab's view is live
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commit();
    }

    private void showCategory(Category category) {
        results.setVisibility(View.VISIBLE);
        // The pager is not stored, because the adapter's load-more listener keeps it reachable; a
        // later category or search replaces it on the same view. In fallback, shipped channels are
        // matched by category_name, not by cid.
        new ChannelPager(this, results,
                page -> RestAdapter.createAPI().getCategoryDetailsByPage(API_KEY, (int) category.cid, page, ChannelPager.PAGE_SIZE),
                channel -> channel.category_name.equals(category.category_name),
                on -> Config.isUsingFallbackDataCatDeteil = on);
    }

    private void search(String text) {
        // Empty text sends no request and leaves the current results unchanged.
        if (text.isEmpty()) return;
        // 30 is passed as the count argument. Results are shown all at once, with no load-more.
        RestAdapter.createAPI().getSearchPosts(API_KEY, text, 30).enqueue(new Callback<CallbackChannel>() {
            @Override
            public void onResponse(Call<CallbackChannel> call, Response<CallbackChannel> response) {
                CallbackChannel resp = response.body();
                if (resp != null && "ok".equals(resp.status)) {
                    Config.isUsingFallbackDataSearch = false;
                    showSearchResults(resp.posts);
                } else {
                    // A non-ok reply is routed into onFailure with a null Throwable, which
                    // onFailure never reads, so both cases share the fallback.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<CallbackChannel> call, Throwable t) {
                Config.isUsingFallbackDataSearch = true;
                // The fallback match is a case-sensitive substring test on name and description,
                // so "news" does not match "News".
                showSearchResults(ChannelPager.fallbackChannels(MainActivity.this,
                        channel -> channel.channel_name.contains(text) || channel.channel_description.contains(text)));
            }
        });
    }

    private void showSearchResults(List<Channel> channels) {
        results.setVisibility(View.VISIBLE);
        // Stops scroll listeners left by an earlier category list from firing over the search
        // results.
        results.clearOnScrollListeners();
        AdapterSearch adapter = new AdapterSearch(this, results, channels);
        adapter.setOnItemClickListener((view, channel, position) -> openChannel(channel));
        results.setAdapter(adapter);
    }

    /**
     * Opens the player with the channel's extras, as the lists' own rows do.
     */
    private void openChannel(Channel channel) {
        // A wplayer of "1" opens ActivityStreaming23, and any other value opens
        // ActivityStreaming2. equals is called on the field, so wplayer must not be null.
        Intent intent = new Intent(this, channel.wplayer.equals("1") ? ActivityStreaming23.class : ActivityStreaming2.class);
        // These keys match the ones the test uses to start ActivityStreaming23 directly. is_epg,
        // epg_url and epg_date are not passed.
        intent.putExtra("key.CHANNEL_CATEGORY", channel.category_name);
        intent.putExtra("key.CHANNEL_ID", channel.channel_id);
        intent.putExtra("key.CHANNEL_NAME", channel.channel_name);
        intent.putExtra("key.CHANNEL_IMAGE", channel.channel_image);
        intent.putExtra("key.CHANNEL_URL", channel.channel_url);
        intent.putExtra("key.CHANNEL_DESCRIPTION", channel.channel_description);
        intent.putExtra("key.is_gl", channel.is_gl);
        intent.putExtra("key.gl_name", channel.gl_name);
        intent.putExtra("key.origin", channel.origin);
        intent.putExtra("key.is_vpn", channel.is_vpn);
        intent.putExtra("key.is_IRIB", channel.is_IRIB);
        intent.putExtra("key.wplayer", channel.wplayer);
        intent.putExtra("key.agent", channel.agent);
        startActivity(intent);
    }
}
