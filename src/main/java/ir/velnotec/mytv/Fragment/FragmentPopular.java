/*
 * Lays out the popular list in two columns or one, following the user's setting, and hands paging
 * to ChannelPager. When the first page fails, the pager falls back to every shipped channel and
 * records this in the popular flag. The pager is static so that resetListData2 can reach the
 * visible adapter from outside.
 */
package ir.velnotec.mytv.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velnotec.mytv.ChannelPager;
import ir.velnotec.mytv.Config;
import ir.velnotec.mytv.MainActivity;
import ir.velnotec.mytv.R;
import ir.velnotec.mytv.SettingsManager;
import ir.velnotec.mytv.rests.RestAdapter;

/**
 * The most viewed channels, 15 a page.
 */
public class FragmentPopular extends Fragment {

    private static ChannelPager pager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(SettingsManager.isColumnCountTwo(getActivity())
                ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        // channel -> true keeps every shipped channel, because this list has no category or search
        // term to filter by.
        pager = new ChannelPager(getActivity(), recyclerView,
                page -> RestAdapter.createAPI().getPopularPost(MainActivity.API_KEY, page, ChannelPager.PAGE_SIZE),
                channel -> true, on -> Config.isUsingFallbackDataPopular = on);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pager makes resetListData2 do nothing while there is no view.
        pager = null;
    }

    /**
     * Rebinds the shown rows, so their hearts follow the database.
     */
    public static void resetListData2() {
        if (pager != null) pager.adapter.notifyDataSetChanged();
    }
}
