/*
 * Adds no behaviour to AdapterFavorite; it gives the players their own type and passes the
 * context, view and list straight to the parent.
 */
package ir.velnotec.mytv.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import ir.velnotec.mytv.models.Channel;

import java.util.List;

/**
 * The favourites panel of the players: the same list as AdapterFavorite.
 */
public class AdapterFavoriteStream extends AdapterFavorite {

    public AdapterFavoriteStream(Context context, RecyclerView view, List<Channel> items) {
        super(context, view, items);
    }
}
