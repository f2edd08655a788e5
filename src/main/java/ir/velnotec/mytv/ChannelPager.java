/*
 * Wraps one RecyclerView in a fresh AdapterChannel and fetches numbered pages through a
 * caller-supplied PageRequest. The constructor requests page 1, and each later page is requested
 * when the adapter reports load-more. countTotal, set from each successful reply, decides whether
 * another page is asked for. A failed later page only ends the loading state, while a failed first
 * page switches to the bundled asset list through the caller's filter and flag.
 */
package ir.velnotec.mytv;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import ir.velnotec.mytv.adapter.AdapterChannel;
import ir.velnotec.mytv.callbacks.CallbackChannel;
import ir.velnotec.mytv.models.Channel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages a server list of channels into an AdapterChannel, 15 a page, while count_total says more
 * exist. When the first page can't be had, it shows the shipped channels that pass the filter and
 * sets the screen's fallback flag; a page that arrives clears it.
 */
public class ChannelPager {

    /**
     * Callers pass this as the per-page limit to their PageRequest; the pager itself never reads
     * it.
     */
    public static final int PAGE_SIZE = 15;

    /**
     * Builds the call for a 1-based page number. The pager enqueues it, so the returned call must
     * not already have been executed.
     */
    public interface PageRequest {
        Call<? extends CallbackChannel> page(int page);
    }

    public final AdapterChannel adapter;
    private final Context context;
    private final PageRequest request;
    private final Predicate<Channel> fallbackFilter;
    private final Consumer<Boolean> fallbackFlag;
    /**
     * The server's total across all pages, or the shipped list's size in fallback. It is zero
     * until the first reply, so a load-more before then only marks the adapter loaded.
     */
    private int countTotal;

    public ChannelPager(Context context, RecyclerView recyclerView, PageRequest request,
                        Predicate<Channel> fallbackFilter, Consumer<Boolean> fallbackFlag) {
        this.context = context;
        this.request = request;
        this.fallbackFilter = fallbackFilter;
        this.fallbackFlag = fallbackFlag;
        // Drops scroll listeners left on a reused view, such as MainActivity's results list, so an
        // earlier list's load-more stops firing.
        recyclerView.clearOnScrollListeners();
        adapter = new AdapterChannel(context, recyclerView, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // current_page is the last page loaded. For example, with 30 of 40 items shown after page
        // 2, page 3 is requested; once the item count reaches countTotal, the loading state ends
        // instead.
        adapter.setOnLoadMoreListener(current_page -> {
            if (adapter.getItemCount() < countTotal) {
                adapter.setLoading();
                load(request.page(current_page + 1), current_page + 1);
            } else {
                adapter.setLoaded();
            }
        });
        load(request.page(1), 1);
    }

    private <T extends CallbackChannel> void load(Call<T> call, int page) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T resp = response.body();
                if (resp != null && "ok".equals(resp.status)) {
                    fallbackFlag.accept(false);
                    countTotal = resp.count_total;
                    adapter.insertData(resp.posts);
                } else {
                    // A missing body or a non-ok status is handled as a failure, reporting the
                    // HTTP code when there is no body and the status text otherwise, so page 1
                    // still falls back.
                    onFailure(call, new IOException("status " + (resp == null ? response.code() : resp.status)));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.d("ChannelPager", "page " + page + " failed", t);
                // Only the first page falls back, so a list never mixes server and shipped
                // channels. Setting countTotal to the shipped size makes the next load-more stop
                // at once.
                if (page == 1) {
                    List<Channel> shipped = fallbackChannels(context, fallbackFilter);
                    fallbackFlag.accept(true);
                    countTotal = shipped.size();
                    adapter.insertData(shipped);
                } else {
                    // Later pages only drop the loading state; the items already shown stay.
                    adapter.setLoaded();
                }
            }
        });
    }

    /**
     * The channels in assets/fallback_posts.json that pass the filter.
     */
    public static List<Channel> fallbackChannels(Context context, Predicate<Channel> filter) {
        List<Channel> channels = new ArrayList<>();
        // The asset is read as UTF-8 into the same CallbackChannel shape a server reply has. A
        // missing or unreadable asset gives an empty list, and the error is only logged.
        try (Reader reader = new InputStreamReader(context.getAssets().open("fallback_posts.json"), "UTF-8")) {
            for (Channel channel : new Gson().fromJson(reader, CallbackChannel.class).posts) {
                if (filter.test(channel)) channels.add(channel);
            }
        } catch (IOException e) {
            Log.e("ChannelPager", "no fallback data", e);
        }
        return channels;
    }
}
