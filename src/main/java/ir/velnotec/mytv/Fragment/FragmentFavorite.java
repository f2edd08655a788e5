/*
 * Shows the favourites in a single-column list built from a database snapshot taken when the view
 * is created. The adapter, list and handler are static so the static resetListData can refresh the
 * visible list from elsewhere. Once the view is destroyed, resetListData does nothing.
 */
package ir.velnotec.mytv.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velnotec.mytv.R;
import ir.velnotec.mytv.adapter.AdapterFavorite;
import ir.velnotec.mytv.databases.DatabaseHandlerFavorite;
import ir.velnotec.mytv.models.Channel;

import java.util.List;

/**
 * The favourite channels stored in the database.
 */
public class FragmentFavorite extends Fragment {

    private static AdapterFavorite adapter;
    private static List<Channel> items;
    private static DatabaseHandlerFavorite databaseHandler;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        databaseHandler = new DatabaseHandlerFavorite(getActivity());
        items = databaseHandler.getAllData();
        adapter = new AdapterFavorite(getActivity(), recyclerView, items);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing only the adapter is enough, because resetListData checks it first and then
        // leaves items and databaseHandler untouched until the next onCreateView.
        adapter = null;
    }

    /**
     * Reloads the list from the database.
     */
    public static void resetListData() {
        if (adapter == null) return;
        // Refills the same list object the adapter was given, so the adapter shows the new rows
        // without being rebuilt.
        items.clear();
        items.addAll(databaseHandler.getAllData());
        adapter.resetListData();
    }
}
